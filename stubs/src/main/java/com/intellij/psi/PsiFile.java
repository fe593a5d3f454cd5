// Stand-in for the IDE host platform: the syntax tree of a file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.lang.Language;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

public interface PsiFile extends PsiFileSystemItem {
  @NotNull
  FileViewProvider getViewProvider();

  /**
   * The file type registered for the file's name.
   */
  default FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  Language getLanguage();

  @Nullable
  PsiElement findElementAt(int offset);
}
