package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;

/**
 * What the Test::Unit configurations made from a file or folder share.
 */
public class TestUnitRunConfigurationProducer {
  private TestUnitRunConfigurationProducer() {
  }

  /**
   * Unless the configuration has a working directory: the Rails application's root, else the
   * content root that holds the file.
   */
  public static void determineAndSetWorkingDir(@NotNull VirtualFile file, @NotNull RTestUnitRunConfiguration config, @NotNull Module module) {
    if (!StringUtil.isEmptyOrSpaces(config.getWorkingDirectory())) {
      return;
    }
    final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);
    if (railsPaths != null) {
      config.setWorkingDirectory(railsPaths.getRoot().getPath());
      return;
    }
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      if (VfsUtil.isAncestor(root, file, false)) {
        config.setWorkingDirectory(root.getPath());
      }
    }
  }
}
