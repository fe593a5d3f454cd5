package org.jetbrains.plugins.ruby.rails.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;

/**
 * A module has Rails support when a content root is a Rails application: it has
 * config/environment.rb.
 */
public class RailsFacetUtil {
  @NonNls private static final String ENVIRONMENT_RB = "config/environment.rb";

  private RailsFacetUtil() {
  }

  public static boolean hasRailsSupport(@NotNull Module module) {
    return getRailsAppPaths(module) != null;
  }

  @Nullable
  public static StandardRailsPaths getRailsAppPaths(@NotNull Module module) {
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      if (root.findFileByRelativePath(ENVIRONMENT_RB) != null) {
        return new StandardRailsPaths(root);
      }
    }
    return null;
  }

  /**
   * Reads the Rails application's folder again from the disk, so that what a script changed shows.
   */
  public static void refreshRailsAppHomeContent(@NotNull Module module) {
    final StandardRailsPaths paths = getRailsAppPaths(module);
    if (paths != null) {
      paths.getRoot().refresh(true, true);
    }
  }
}
