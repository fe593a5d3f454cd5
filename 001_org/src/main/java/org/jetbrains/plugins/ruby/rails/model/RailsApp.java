package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;

/**
 * The Rails application of a module, and its folders.
 */
public class RailsApp {
  @NonNls private static final String CONFIG_PATH = "config";
  @NonNls private static final String VIEWS_PATH = "app/views";
  @NonNls private static final String VENDOR_PATH = "vendor";

  private final Module myModule;
  private final StandardRailsPaths myPaths;

  private RailsApp(@NotNull Module module, @NotNull StandardRailsPaths paths) {
    myModule = module;
    myPaths = paths;
  }

  /**
   * The module's Rails application, or null when the module has no Rails support.
   */
  @Nullable
  public static RailsApp fromModule(@NotNull Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return paths != null ? new RailsApp(module, paths) : null;
  }

  /**
   * The Rails application of the module that holds the element's file, or null.
   */
  @Nullable
  public static RailsApp fromPsiElement(@NotNull PsiElement element) {
    final Module module = ModuleUtil.findModuleForPsiElement(element);
    return module != null ? fromModule(module) : null;
  }

  @NotNull
  public Module getModule() {
    return myModule;
  }

  @NotNull
  public VirtualFile getRailsApplicationRoot() {
    return myPaths.getRoot();
  }

  @Nullable
  public VirtualFile getConfigRoot() {
    return myPaths.getRoot().findFileByRelativePath(CONFIG_PATH);
  }

  /**
   * Whether the file lies in the application's vendor folder.
   */
  public boolean isVendorFile(@Nullable VirtualFile file) {
    final VirtualFile vendor = myPaths.getRoot().findChild(VENDOR_PATH);
    return file != null && vendor != null && VfsUtil.isAncestor(vendor, file, false);
  }

  @Nullable
  public VirtualFile getViewsRoot() {
    return myPaths.getRoot().findFileByRelativePath(VIEWS_PATH);
  }
}
