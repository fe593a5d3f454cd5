package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class RModuleUtil {
  private RModuleUtil() {
  }

  // The module of the data context.
  @Nullable
  public static Module getModule(@NotNull final DataContext dataContext) {
    return LangDataKeys.MODULE.getData(dataContext);
  }

  // The first content root of the module, or null when it has none.
  @Nullable
  public static VirtualFile getFirstContentRoot(@NotNull final Module module) {
    final VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    return roots.length > 0 ? roots[0] : null;
  }

  // The first module of the project with Ruby support.
  @Nullable
  public static Module getModuleWithRubySupport(@NotNull final Project project) {
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      if (hasRubySupport(module)) {
        return module;
      }
    }
    return null;
  }

  // A module has Ruby support when its SDK is a Ruby SDK.
  public static boolean hasRubySupport(@NotNull final Module module) {
    final Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
    return RubySdkUtil.isRubySDK(sdk);
  }
}
