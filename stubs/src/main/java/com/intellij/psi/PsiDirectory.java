// Stand-in for the IDE host platform: a folder in the syntax tree model.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface PsiDirectory extends PsiFileSystemItem {
  @NotNull
  PsiManager getManager();

  /**
   * Creates an empty file of that name in the folder.
   */
  @NotNull
  PsiFile createFile(@NotNull String name);

  Project getProject();
}
