// Stand-in for the IDE host platform: the module whose content holds a file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleUtil {
  private ModuleUtil() {
  }

  @Nullable
  public static Module findModuleForFile(@NotNull VirtualFile file, @NotNull Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (VfsUtil.isAncestor(root, file, false)) {
          return module;
        }
      }
    }
    return null;
  }

  @Nullable
  public static Module findModuleForPsiElement(@NotNull PsiElement element) {
    final PsiFile file = element.getContainingFile();
    final VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    return virtualFile != null ? findModuleForFile(virtualFile, file.getViewProvider().getManager().getProject()) : null;
  }
}
