// Stand-in for the IDE host platform: the module whose content holds a file or a syntax tree element.
package com.intellij.openapi.module;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModuleUtil {
  /**
   * The module of a file that lies in no module's content, such as a console's file.
   */
  public static final Key<Module> KEY_MODULE = Key.create("Module");

  private ModuleUtil() {
  }

  @Nullable
  public static Module findModuleForFile(@Nullable VirtualFile file, @NotNull Project project) {
    if (file == null || project.isDisposed()) {
      return null;
    }
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (ModuleRootManager.getInstance(module).getFileIndex().isInContent(file)) {
        return module;
      }
    }
    return null;
  }

  @Nullable
  public static Module findModuleForPsiElement(@Nullable PsiElement element) {
    final PsiFileSystemItem item = element instanceof PsiFileSystemItem ? (PsiFileSystemItem)element : element != null ? element.getContainingFile() : null;
    if (item == null) {
      return null;
    }
    if (item.getUserData(KEY_MODULE) != null) {
      return item.getUserData(KEY_MODULE);
    }
    final PsiManager manager = item instanceof PsiFile ? ((PsiFile)item).getViewProvider().getManager() : ((PsiDirectory)item).getManager();
    return findModuleForFile(item.getVirtualFile(), manager.getProject());
  }
}
