package org.jetbrains.plugins.ruby.rails.spork;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Spork, the DRb server that preloads an application for test runs.
 */
public class SporkUtil {
  @NonNls public static final String SPORK_GEM_NAME = "spork";
  @NonNls private static final String SPORK_SCRIPT = "spork";

  private SporkUtil() {
  }

  public static boolean isSporkGemAttached(@NotNull Module module) {
    return GemSearchUtil.findGem(module, SPORK_GEM_NAME) != null;
  }

  /**
   * The spork script of the module's SDK or of its spork gem, or null.
   */
  @Nullable
  public static String getSporkExecutablePath(@NotNull Module module) {
    return GemUtil.getGemExecutableRubyScriptPath(module, RubySdkType.findRubySdkForModule(module), SPORK_GEM_NAME, SPORK_SCRIPT);
  }
}
