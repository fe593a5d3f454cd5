package org.jetbrains.plugins.ruby.testing.shoulda;

import com.intellij.openapi.module.Module;
import com.intellij.util.ArrayUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemUtil;

/**
 * Shoulda, the Test::Unit extension: it is supported when one of its gems is attached.
 */
public class ShouldaUtil {
  @NonNls public static final String[] SHOULDA_GEM_NAMES = {"shoulda", "thoughtbot-shoulda"};

  private ShouldaUtil() {
  }

  public static boolean isShouldaSupportEnabled(@NotNull Module module) {
    return GemUtil.isGemOrRailsPluginSupportEnabled(module, SHOULDA_GEM_NAMES, ArrayUtil.EMPTY_STRING_ARRAY);
  }
}
