package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public class CucumberUtil {
  @NonNls public static final String CUCUMBER_GEM_NAME = "cucumber";
  @NonNls private static final String CUCUMBER_SCRIPT = "cucumber";

  private CucumberUtil() {
  }

  /**
   * The cucumber script of the SDK (the given one, else the module's): the SDK's own, else that of
   * the cucumber gem; null when there is none.
   */
  @Nullable
  public static String determinePreferredCucumberExecutablePath(@Nullable Module module, @Nullable Sdk sdk) {
    final Sdk runSdk = sdk != null ? sdk : RubySdkType.findRubySdkForModule(module);
    return GemUtil.getGemExecutableRubyScriptPath(module, runSdk, CUCUMBER_GEM_NAME, CUCUMBER_SCRIPT);
  }

  /**
   * The step text that a step definition's regexp stands for: without its ^ and $ anchors, and with each character that
   * is escaped by a backslash as itself.
   */
  public static String unescapeRegexp(Project project, String regexp) {
    return regexp.replaceFirst("^\\^", "").replaceFirst("\\$$", "").replaceAll("\\\\([^\\w\\s])", "$1");
  }
}
