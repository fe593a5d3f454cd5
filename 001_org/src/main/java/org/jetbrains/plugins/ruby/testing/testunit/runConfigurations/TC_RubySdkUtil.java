/*
 * Resolves absolute paths of Ruby test runner scripts (the test/unit autorunner, the test runner
 * mediator and the minitest unit script) for an SDK, optionally in the context of a module. The
 * test/unit scripts come from the test-unit gem's lib folder when that gem is judged required, and
 * otherwise from the SDK's library roots. The minitest script is looked up only in the SDK roots.
 * Whether the gem is required depends on whether a module is given, the Ruby version, the attached
 * Rails version, and gem requirements detected in environment config and bundler files. Failures
 * are reported as ExecutionException with bundle messages.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.detector.GemDetector;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsChangeWatcher;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class TC_RubySdkUtil {
  /**
   * Relative path resolved either under the test-unit gem's lib folder or under an SDK library
   * root.
   */
  @NonNls public static final String AUTORUNNER_SCRIPT_PATH =
    "test/unit/autorunner.rb";
  @NonNls public static final String TESTRUNNERMEDIATOR_SCRIPT_PATH =
    "test/unit/ui/testrunnermediator.rb";

  /**
   * Looked up only in the SDK roots, never in a gem.
   */
  public static final String MINITEST_RUNNER_UNIT_SCRIPT_PATH = "minitest/unit.rb";

  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private TC_RubySdkUtil() {
  }

  @NotNull
  public static String getSDKTestUnitAutoRunnerScriptPath(@NotNull Sdk sdk, @Nullable Module module) throws ExecutionException {
    return findTestUnitScriptPath(sdk, module, AUTORUNNER_SCRIPT_PATH);
  }

  @NotNull
  public static String getSDKTestUnitTestRunnerMediatorScriptPath(@NotNull Sdk sdk, @Nullable Module module) throws ExecutionException {
    return findTestUnitScriptPath(sdk, module, TESTRUNNERMEDIATOR_SCRIPT_PATH);
  }

  /**
   * Unlike the test/unit lookups, this returns null instead of throwing when no SDK root holds the
   * script.
   */
  @Nullable
  public static String getRuby19SDKMiniTestRunnerScriptPath(@NotNull Sdk sdk) throws ExecutionException {
    return findScriptInRubySdkRoots(sdk, MINITEST_RUNNER_UNIT_SCRIPT_PATH, true);
  }

  /**
   * First decides whether the test-unit gem is required, then resolves the script inside the gem
   * or falls back to the SDK roots.
   */
  private static String findTestUnitScriptPath(final Sdk sdk, @Nullable Module module, String scriptRelativePath) throws ExecutionException {

    boolean isTestUnitGemRequired;

    GemInfo gem;
    // With no module, the gem counts as required exactly when the SDK has it installed, so a
    // missing gem leads to the SDK-root search.
    if (module == null) {
      gem = GemSearchUtil.findGem(sdk, TestUnitUtil.TEST_UNIT_GEM_NAME);
      isTestUnitGemRequired = (gem != null);
    }
    else {
      gem = GemSearchUtil.findGem(module, TestUnitUtil.TEST_UNIT_GEM_NAME);

      if (RubySdkType.isRuby18(sdk)) {
        // For Rails below 3.0, the environment config files are checked first, and the bundler
        // file is consulted only if none of them requires test-unit.
        if (RailsUtil.isAttachedRails_Lower_3_0(module)) {
          boolean isRequired = false;
          for (RFile file : RailsUtil.getAllEnvironmentConfigFiles(module)) {
            if (isTestUnitGemRequired(file, module, sdk)) {
              isRequired = true;
              break;
            }
          }
          if (isRequired) {
            isTestUnitGemRequired = true;
          }
          else {
            RFile bundlerFile = BundlerUtil.getBundlerFile(module);
            isTestUnitGemRequired = bundlerFile != null && isTestUnitGemRequired(bundlerFile, module, sdk);
          }
        }
        else {
          RFile bundlerFile = BundlerUtil.getBundlerFile(module);
          // With no bundler file, the presence of the gem alone decides.
          if (bundlerFile == null) {
            isTestUnitGemRequired = gem != null;
          }
          else {
            isTestUnitGemRequired = isTestUnitGemRequired(bundlerFile, module, sdk);
          }
        }
      }
      else {
        // Any SDK other than Ruby 1.8 always takes the gem path, so a missing gem ends in an
        // exception.
        isTestUnitGemRequired = true;
      }
    }

    if (isTestUnitGemRequired) {
      // The message depends on context: with a module the gem is not attached, without one it is
      // not installed in the SDK home.
      if (gem == null) {
        if (module != null) {
          throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.test-unit.gem.not.attached"));
        }
        else {
          throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.test-unit.gem.not.installed", sdk.getHomePath()));
        }
      }
      VirtualFile libFolder = gem.getLibFolder();
      if (libFolder != null) {
        VirtualFile script = libFolder.findFileByRelativePath(scriptRelativePath);
        if (script != null) {
          return script.getPath();
        }
        else {
          throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.gem.script.not.found", scriptRelativePath, sdk.getHomePath()));
        }
      }
      else {
        throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.gem.lib.not.found", sdk.getHomePath()));
      }
    } else {
      assert RubySdkType.isRuby18(sdk);
      // Passes false, so a script found in no root raises an exception instead of returning null.
      return findScriptInRubySdkRoots(sdk, scriptRelativePath, false);
    }
  }

  @Nullable
  private static String findScriptInRubySdkRoots(@NotNull final Sdk sdk, @NotNull final String scriptRelativePath, boolean nullIfNotFound) throws ExecutionException {
    final VirtualFile[] rubyLibRoots = RubySdkUtil.getSdkRoots(sdk);
    // Roots are searched in the order the SDK returns them, and the first match wins.
    for (VirtualFile root : rubyLibRoots) {
      VirtualFile file = root.findFileByRelativePath(scriptRelativePath);
      if (file != null) {
        return file.getPath();
      }
    }

    if (nullIfNotFound) {
      return null;
    }

    throw new ExecutionException(RBundle.message("ruby.test.runner.sdk.script.not.found", scriptRelativePath, sdk.getHomePath()));
  }

  /**
   * Returns true as soon as any requirement detected in the script has exactly the test-unit gem
   * name.
   */
  private static boolean isTestUnitGemRequired(@NotNull RFile bootstrapRubyScriptFile, @NotNull Module module, @NotNull Sdk sdk) {
    GemDetector detector = GemRequirementsChangeWatcher.getDetector(bootstrapRubyScriptFile);
    // Callers pass only environment config or bundler files, for which a detector is expected to
    // exist.
    assert detector != null;
    Set<GemRequirement> dependencies = detector.detect(sdk, bootstrapRubyScriptFile);
    for (GemRequirement dependency : dependencies) {
      if (dependency.getName().equals(TestUnitUtil.TEST_UNIT_GEM_NAME)) {
        return true;
      }
    }
    return false;
  }
}
