// Stand-in for the IDE host platform: the view provider of a file with one PSI root.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.NotNull;

public class SingleRootFileViewProvider extends FileViewProvider {
  public SingleRootFileViewProvider(@NotNull PsiManager manager, @NotNull VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile.getName(), virtualFile instanceof LightVirtualFile ? ((LightVirtualFile)virtualFile).getContent() : "", virtualFile);
  }
}
