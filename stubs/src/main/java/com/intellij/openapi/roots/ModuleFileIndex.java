// Stand-in for the IDE host platform: what lies in a module's content: under a content root and not in an excluded folder.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class ModuleFileIndex {
  private final ModuleRootManager myRootManager;

  ModuleFileIndex(ModuleRootManager rootManager) {
    myRootManager = rootManager;
  }

  public boolean isInContent(@NotNull VirtualFile file) {
    for (ContentEntry entry : myRootManager.getContentEntries()) {
      final VirtualFile root = entry.getFile();
      if (root != null && VfsUtil.isAncestor(root, file, false)) {
        return !isExcluded(entry, file);
      }
    }
    return false;
  }

  /**
   * Hands the folder, and what lies under it in content, to the iterator, leaving excluded folders out; false when the
   * iterator stopped the walk.
   */
  public boolean iterateContentUnderDirectory(@NotNull VirtualFile dir, @NotNull ContentIterator iterator) {
    if (!isInContent(dir)) {
      return true;
    }
    if (!iterator.processFile(dir)) {
      return false;
    }
    if (dir.isDirectory()) {
      for (VirtualFile child : dir.getChildren()) {
        if (!iterateContentUnderDirectory(child, iterator)) {
          return false;
        }
      }
    }
    return true;
  }

  private static boolean isExcluded(ContentEntry entry, VirtualFile file) {
    for (VirtualFile f = file; f != null; f = f.getParent()) {
      if (entry.getExcludeFolderUrls().contains(f.getUrl())) {
        return true;
      }
    }
    return false;
  }
}
