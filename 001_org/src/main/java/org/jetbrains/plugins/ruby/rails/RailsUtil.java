/*
 * Finds parts of a module's Rails application (its plugins folder, database and environment
 * configuration files) and facts about the rails gem the module uses. Folder and file lookups
 * start from the application root given by RailsFacetUtil.getRailsAppPaths or RailsApp.fromModule,
 * and both give null for a module without Rails support. Each lookup stops at the first missing
 * step and returns null, or an empty list, instead of failing. Found files are turned into PSI
 * through the project's PsiManager.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RailsUtil {
  @NonNls private static final String PLUGINS_PATH = "vendor/plugins";
  @NonNls private static final String DATABASE_YML = "database.yml";
  @NonNls private static final String ENVIRONMENT_PATH = "config/environment.rb";
  @NonNls private static final String ENVIRONMENTS_PATH = "config/environments";
  @NonNls private static final String RAILS_GEM = "rails";

  private RailsUtil() {
  }

  /**
   * The vendor/plugins folder of the module's Rails application, or null.
   */
  @Nullable
  public static VirtualFile getPluginsRoot(@NotNull Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    // findFileByRelativePath gives null when vendor/plugins is absent, so null means either no
    // Rails application or no such folder.
    return paths != null ? paths.getRoot().findFileByRelativePath(PLUGINS_PATH) : null;
  }

  /**
   * The config/database.yml of the module's Rails application, or null.
   */
  @Nullable
  public static PsiFile getDatabase(@NotNull Module module) {
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile config = app != null ? app.getConfigRoot() : null;
    // Each step of this chain may be null, and later steps are skipped: no application, no config
    // folder, or no database.yml in it.
    final VirtualFile database = config != null ? config.findChild(DATABASE_YML) : null;
    return database != null ? PsiManager.getInstance(module.getProject()).findFile(database) : null;
  }

  public static boolean isRailsSupportEnabledIn(@Nullable Module module) {
    // A null module counts as having no Rails support, so the result of a module lookup can be
    // passed in unchecked.
    return module != null && RailsFacetUtil.hasRailsSupport(module);
  }

  /**
   * The config/environment.rb of the module's Rails application, or null.
   */
  @Nullable
  public static PsiFile getEnvironment(@NotNull Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    final VirtualFile file = paths != null ? paths.getRoot().findFileByRelativePath(ENVIRONMENT_PATH) : null;
    return file != null ? PsiManager.getInstance(module.getProject()).findFile(file) : null;
  }

  /**
   * The version of the rails gem that the module uses, or null.
   */
  @Nullable
  public static String getRailsVersion(@NotNull Module module) {
    final GemInfo rails = GemSearchUtil.findGem(module, RAILS_GEM);
    // The version comes from whichever rails gem GemSearchUtil finds for the module; with no such
    // gem the result is null.
    return rails != null ? rails.getVersion() : null;
  }

  /**
   * Whether the rails gem that the module uses is older than 3.0.
   */
  public static boolean isAttachedRails_Lower_3_0(@NotNull Module module) {
    final GemDependency lower30 = GemDependency.create(RAILS_GEM, "< 3.0");
    // If create gives no dependency for the "< 3.0" requirement, the answer is false rather than
    // an error.
    return lower30 != null && GemSearchUtil.findGem(module, lower30) != null;
  }

  /**
   * config/environment.rb and the files of config/environments/ of the module's Rails application.
   */
  @NotNull
  public static List<RFile> getAllEnvironmentConfigFiles(@NotNull Module module) {
    final List<RFile> result = new ArrayList<RFile>();
    final PsiFile environment = getEnvironment(module);
    // environment.rb is added only when it parses as a Ruby file, so it always comes first in the
    // result when present.
    if (environment instanceof RFile) {
      result.add((RFile)environment);
    }
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    final VirtualFile environments = paths != null ? paths.getRoot().findFileByRelativePath(ENVIRONMENTS_PATH) : null;
    if (environments != null) {
      // Only the direct children of config/environments are checked, without descending into
      // subfolders, and each is kept only if it parses as a Ruby file.
      for (VirtualFile file : environments.getChildren()) {
        final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
        if (psiFile instanceof RFile) {
          result.add((RFile)psiFile);
        }
      }
    }
    return result;
  }
}
