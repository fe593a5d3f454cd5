package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public class RModuleUtil {
  private RModuleUtil() {
  }

  // A module has Ruby support when its SDK is a Ruby SDK.
  public static boolean hasRubySupport(@NotNull final Module module) {
    final Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
    return sdk != null && sdk.getSdkType() instanceof RubySdkType;
  }
}
