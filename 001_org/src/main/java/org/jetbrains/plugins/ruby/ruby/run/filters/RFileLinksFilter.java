/*
 * Resolves file references in console output against the module's content roots, trying each root
 * in turn, and falls back to the base lookup when no root has the file. No working directory is
 * passed, so the fallback looks up an absolute path as it is and a relative one from the project
 * folder.
 */
package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Links "path:line" to files of the module: a relative path is taken from its content roots.
 */
public class RFileLinksFilter extends RStackTraceFilter {
  private final Module myModule;

  public RFileLinksFilter(@NotNull Module module) {
    super(module.getProject(), null);
    myModule = module;
  }

  @Nullable
  @Override
  protected VirtualFile findFile(@NotNull String path) {
    for (VirtualFile root : ModuleRootManager.getInstance(myModule).getContentRoots()) {
      final VirtualFile file = root.findFileByRelativePath(path);
      if (file != null) {
        return file;
      }
    }
    return super.findFile(path);
  }
}
