package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.lang.RubySupportLoader;

/**
 * The folders of the plug-in's Ruby sources that test runs put on RUBYLIB: the test tree reporting
 * shared by all frameworks, the Test::Unit reporter and the BDD formatters.
 */
public class TestRunnerRubySourcesUtil {
  @NonNls private static final String PATCH_ROOT = "rb/testing/patch/";

  private TestRunnerRubySourcesUtil() {
  }

  public static String getLoadPath_PatchRoot_Common() {
    return getPatchRoot("common");
  }

  public static String getLoadPath_PatchRoot_TestUnit() {
    return getPatchRoot("testunit");
  }

  public static String getLoadPath_PatchRoot_Bdd() {
    return getPatchRoot("bdd");
  }

  private static String getPatchRoot(@NonNls String name) {
    return RubySupportLoader.getScriptFullPath(TestRunnerRubySourcesUtil.class, PATCH_ROOT + name);
  }
}
