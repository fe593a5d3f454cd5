// Stand-in for the IDE host platform: the syntax tree of a file.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiFile extends PsiFileSystemItem {
  @NotNull
  FileViewProvider getViewProvider();
}
