// Stand-in for the IDE host platform: walks the content of a project's modules (excluded folders left out).
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class ProjectFileIndex {
  private final Project myProject;

  ProjectFileIndex(Project project) {
    myProject = project;
  }

  /**
   * Hands the folder and each file and folder under it that is in a module's content, and not excluded there, to the
   * iterator, parents before children, until it answers false.
   */
  public boolean iterateContentUnderDirectory(@NotNull VirtualFile dir, @NotNull ContentIterator iterator) {
    final Module module = ModuleUtil.findModuleForFile(dir, myProject);
    if (module == null) {
      return true;
    }
    for (ContentEntry entry : ModuleRootManager.getInstance(module).getContentEntries()) {
      if (entry.getExcludeFolderUrls().contains(dir.getUrl())) {
        return true;
      }
    }
    if (!iterator.processFile(dir)) {
      return false;
    }
    for (VirtualFile child : dir.isDirectory() ? dir.getChildren() : new VirtualFile[0]) {
      if (!iterateContentUnderDirectory(child, iterator)) {
        return false;
      }
    }
    return true;
  }
}
