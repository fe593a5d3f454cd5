// Stand-in for the IDE host platform: the syntax tree of a file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement {
  @NotNull
  String getName();

  @Nullable
  VirtualFile getVirtualFile();

  @NotNull
  FileViewProvider getViewProvider();
}
