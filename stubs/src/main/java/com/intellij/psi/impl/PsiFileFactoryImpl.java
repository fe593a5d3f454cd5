// Stand-in for the IDE host platform: the project's PsiFileFactory, which also builds the tree of a file held in memory.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiFileFactoryImpl extends PsiFileFactory {
  public PsiFileFactoryImpl(Project project) {
    super(project);
  }

  @Nullable
  public PsiFile trySetupPsiForFile(@NotNull LightVirtualFile file, @NotNull Language language, boolean physical, boolean markAsCopy) {
    return createFileFromText(file.getName(), language, file.getContent());
  }
}
