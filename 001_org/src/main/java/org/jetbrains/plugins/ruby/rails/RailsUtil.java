package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;

public class RailsUtil {
  @NonNls private static final String PLUGINS_PATH = "vendor/plugins";

  private RailsUtil() {
  }

  /**
   * The vendor/plugins folder of the module's Rails application, or null.
   */
  @Nullable
  public static VirtualFile getPluginsRoot(@NotNull Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? paths.getRoot().findFileByRelativePath(PLUGINS_PATH) : null;
  }
}
