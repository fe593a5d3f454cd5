package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.bundler.BundleExecSettings;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;
import org.yaml.snakeyaml.Yaml;

/**
 * Bundler's files: the Gemfile of a module, the folders where Bundler keeps gems it checks out of
 * git ("bundler/gems" beside a gem root), and the gemspec of such a checkout.
 */
public class BundlerUtil {
  @NonNls public static final String GEMFILE = "Gemfile";
  @NonNls private static final String BUNDLER_GEMS = "bundler/gems";
  @NonNls private static final String BUNDLER_CONFIG = ".bundle/config";
  @NonNls private static final String BUNDLE_PATH = "BUNDLE_PATH";

  private BundlerUtil() {
  }

  /**
   * Whether runs of the module go through Bundler: it has a Gemfile.
   */
  public static boolean isBundlerRuntimeEmulationEnabled(@Nullable Module module) {
    return getBundlerFile(module) != null;
  }

  public static boolean isBundlerGemfile(@Nullable VirtualFile file) {
    return file != null && GEMFILE.equals(file.getName());
  }

  /**
   * The Gemfile in a content root of the module, or null.
   */
  @Nullable
  public static RFile getBundlerFile(@Nullable Module module) {
    if (module == null || module.isDisposed()) {
      return null;
    }
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      final VirtualFile gemfile = root.findChild(GEMFILE);
      final PsiFile file = gemfile != null ? PsiManager.getInstance(module.getProject()).findFile(gemfile) : null;
      if (file instanceof RFile) {
        return (RFile)file;
      }
    }
    return null;
  }

  /**
   * The gemspec of a gem checked out by Bundler: the *.gemspec file in the gem's folder.
   */
  @Nullable
  public static VirtualFile getGitGemSpec(@Nullable VirtualFile gemHome) {
    if (gemHome == null || !gemHome.isDirectory()) {
      return null;
    }
    for (VirtualFile child : gemHome.getChildren()) {
      if (!child.isDirectory() && child.getName().endsWith(GemUtil.GEMSPEC)) {
        return child;
      }
    }
    return null;
  }

  /**
   * The url of the folder where Bundler keeps git gems for an RVM interpreter.
   */
  @NotNull
  public static String addRVMBundleUrl(@NotNull Sdk sdk) {
    return VfsUtil.pathToUrl(RVMSupportUtil.getGemsHome(sdk.getHomePath()) + "/" + BUNDLER_GEMS);
  }

  /**
   * Adds, for each gem root ("<gem home>/gems"), Bundler's git gem folder beside it when it exists.
   */
  public static void addBundlerPaths(@NotNull Sdk sdk, @NotNull LinkedHashSet<String> urls) {
    final List<String> bundlerUrls = new ArrayList<String>();
    for (String url : urls) {
      final VirtualFile root = VirtualFileManager.getInstance().findFileByUrl(url);
      final VirtualFile gemHome = root != null ? root.getParent() : null;
      final VirtualFile bundlerGems = gemHome != null ? gemHome.findFileByRelativePath(BUNDLER_GEMS) : null;
      if (bundlerGems != null && bundlerGems.isDirectory()) {
        bundlerUrls.add(bundlerGems.getUrl());
      }
    }
    urls.addAll(bundlerUrls);
  }

  /**
   * The folder where Bundler installs the module's gems, as its config (".bundle/config" beside the
   * Gemfile) names it in BUNDLE_PATH, relative to the Gemfile's folder; null when it names none.
   */
  @Nullable
  public static VirtualFile getBundlerGemsDirFromConfig(@Nullable Module module) {
    final RFile gemfile = getBundlerFile(module);
    final VirtualFile root = gemfile != null && gemfile.getVirtualFile() != null ? gemfile.getVirtualFile().getParent() : null;
    final VirtualFile config = root != null ? root.findFileByRelativePath(BUNDLER_CONFIG) : null;
    if (config == null) {
      return null;
    }
    final Object settings;
    try {
      settings = new Yaml().load(VfsUtil.loadText(config));
    }
    catch (IOException e) {
      return null;
    }
    catch (RuntimeException e) {
      return null;
    }
    final Object path = settings instanceof Map ? ((Map)settings).get(BUNDLE_PATH) : null;
    if (path == null) {
      return null;
    }
    final File dir = new File(path.toString());
    return LocalFileSystem.getInstance().findFileByIoFile(dir.isAbsolute() ? dir : new File(root.getPath(), path.toString()));
  }

  /**
   * Where Bundler installs gems when its config names no folder: the gem home that holds the
   * Bundler gem (the folder above its gem root).
   */
  @Nullable
  public static VirtualFile getDefaultBundleDir(@Nullable GemInfo bundlerGem, @Nullable Sdk sdk) {
    final VirtualFile gem = bundlerGem != null ? bundlerGem.getFile() : null;
    final VirtualFile gemRoot = gem != null ? gem.getParent() : null;
    return gemRoot != null ? gemRoot.getParent() : null;
  }

  /**
   * A configuration created for a module that runs through Bundler runs with "bundle exec".
   */
  public static void enableBundleEmulationIfNeeded(@Nullable Module module, @NotNull AbstractRubyRunConfiguration configuration) {
    if (isBundlerRuntimeEmulationEnabled(module)) {
      BundleExecSettings.putTo(configuration, BundleExecSettings.createSettings(true));
    }
  }
}
