/*
 * Builds the command line for a Test::Unit run configuration. createRunCommandLine starts from the
 * shared default command line, fills its environment with the framework support settings and the
 * working directory, then adds a parameter group that runs the bundled runner script. What the
 * runner runs is passed through environment variables, a folder and file mask for folder runs and
 * a script path otherwise, with class and method filters appended as runner parameters.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.RubySupportLoader;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Runs Test::Unit tests through the plug-in's runner script, which loads the test files matching
 * the mask in the folder, or the test script, and reports to the test tree; a test class and
 * method are passed to Test::Unit as its -t and -n options.
 */
public class RTestUnitRunCommandLineState extends RAbstractTestsCommandLineState {
  @NonNls public static final String TEST_UNIT_FRAMEWORK_NAME = "Test::Unit";
  /**
   * Resolved against the plugin's scripts; if it cannot be found, the run fails with an
   * ExecutionException before any process starts.
   */
  @NonNls private static final String RUNNER_SCRIPT = "rb/testing/runner/tunit_runner.rb";
  @NonNls private static final String RUNNER_GROUP_ID = "ruby.tests.testunit.runner";

  public RTestUnitRunCommandLineState(RTestUnitRunConfiguration config, ExecutionEnvironment env) {
    super(config, env);
  }

  @Override
  public RTestUnitRunConfiguration getConfig() {
    return (RTestUnitRunConfiguration)super.getConfig();
  }

  @NotNull
  @Override
  protected String getFrameworkName() {
    return TEST_UNIT_FRAMEWORK_NAME;
  }

  @Override
  protected RubyCommandLineData createRunCommandLine(AbstractRubyRunConfiguration.RunnerType runnerType) throws ExecutionException {
    final RTestUnitRunConfiguration config = getConfig();
    final RubyCommandLineData data = createDefaultCommandLine(config, runnerType);
    // All settings below are written into this command line's environment map in place; the map is
    // never set back on the command line afterward.
    final GeneralCommandLine commandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    final Map<String, String> envs = commandLine.getEnvParams();
    configureTestFrameworkSupport(envs, config.getSdk(), config.getModule());
    addWorkDirParameter(envs, config.getWorkingDirectory());

    final String runnerPath = RubySupportLoader.getScriptFullPath(RTestUnitRunCommandLineState.class, RUNNER_SCRIPT);
    if (runnerPath == null) {
      throw new ExecutionException(RBundle.message("ruby.test.runner.script.not.found", RUNNER_SCRIPT));
    }
    final ParamsGroup group = addExecutionScriptGroup(RUNNER_GROUP_ID, data, commandLine, runnerPath);
    // A folder run returns here: no script path, class or method is passed, even when they are
    // set.
    if (config.getTestType() == AbstractRubyRunConfiguration.TestType.ALL_IN_FOLDER) {
      envs.put(ENV_KEY_FOLDER_PATH, config.getTestsFolderPath());
      envs.put(ENV_KEY_SEARCH_MASK, config.getTestFileMask());
      return data;
    }
    envs.put(ENV_KEY_SCRIPT_PATH, config.getTestScriptPath());
    // -t is added for class and method runs when a class name is set; a plain script run ignores
    // the class name. Example: a method run with class Foo::BarTest and method test_x gives -t
    // Foo::BarTest -n test_x.
    if (config.getTestType() != AbstractRubyRunConfiguration.TestType.TEST_SCRIPT && !StringUtil.isEmpty(config.getTestQualifiedClassName())) {
      group.addParameters("-t", config.getTestQualifiedClassName());
    }
    if (config.getTestType() == AbstractRubyRunConfiguration.TestType.TEST_METHOD) {
      group.addParameters("-n", config.getTestMethodName());
    }
    return data;
  }

  /**
   * Configures support for Test::Unit alone, as a one-element list, through the shared
   * multi-framework method.
   */
  public static void configureTestFrameworkSupport(@NotNull Map<String, String> envs, @NotNull Sdk sdk, @Nullable Module module)
    throws ExecutionException {
    configureTestFrameworksSupport(envs, sdk, module, Collections.singletonList(SupportedTestFramework.TEST_UNIT));
  }
}
