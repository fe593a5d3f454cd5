package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.RunnerRegistry;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;

import java.io.File;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;

public class RunConfigurationUtil {
  @NonNls private static final String RAILS_ENV = "RAILS_ENV";
  @NonNls private static final String RAILS_TEST_ENV = "test";

  private RunConfigurationUtil() {
  }

  /**
   * The arguments as one command line string; one with white space or quotes is quoted so that it
   * reads back as one argument.
   */
  @NotNull
  public static String argsToString(@NotNull String[] args) {
    final StringBuilder result = new StringBuilder();
    for (String arg : args) {
      if (result.length() > 0) {
        result.append(' ');
      }
      if (arg.length() == 0 || arg.matches(".*[\\s\"].*")) {
        result.append('"').append(arg.replace("\"", "\\\"")).append('"');
      }
      else {
        result.append(arg);
      }
    }
    return result.toString();
  }

  /**
   * Runs the configuration with the runner that can run it; a failure to start is shown as an
   * error message.
   */
  public static void executeConfiguration(@NotNull Module module, @NotNull RunManagerEx runManager,
                                          @NotNull RunnerAndConfigurationSettings settings, @Nullable ProgramRunner.Callback callback) {
    final Executor executor = DefaultRunExecutor.getRunExecutorInstance();
    final RunConfiguration configuration = settings.getConfiguration();
    final ProgramRunner runner = RunnerRegistry.getInstance().getRunner(executor.getId(), configuration);
    try {
      if (runner == null) {
        throw new ExecutionException(RBundle.message("run.configuration.no.runner", configuration.getName()));
      }
      runner.execute(executor, new ExecutionEnvironment(executor, runner, configuration, module.getProject()), callback);
    }
    catch (ExecutionException e) {
      Messages.showErrorDialog(module.getProject(), e.getMessage(), RBundle.message("run.configuration.error.title", configuration.getName()));
    }
  }

  /**
   * Tests of a Rails application run in its "test" environment, unless RAILS_ENV is set already.
   */
  public static void setRailsDefaultTestEnvironment(@NotNull AbstractRubyRunConfiguration configuration, @Nullable Module module) {
    if (module != null && RailsFacetUtil.hasRailsSupport(module) && !configuration.getEnvs().containsKey(RAILS_ENV)) {
      configuration.getEnvs().put(RAILS_ENV, RAILS_TEST_ENV);
    }
  }

  /**
   * Fails when the configuration has no Ruby SDK, or its SDK's home path does not exist.
   */
  public static void inspectSDK(@NotNull AbstractRubyRunConfiguration configuration, boolean isExecution)
    throws ExecutionException, RuntimeConfigurationException {
    final Sdk sdk = configuration.getSdk();
    if (sdk == null) {
      throwExecutionOrRuntimeException(RBundle.message("sdk.no.specified"), isExecution);
    }
    else if (sdk.getHomePath() == null || !new File(sdk.getHomePath()).exists()) {
      throwExecutionOrRuntimeException(RBundle.message("sdk.error.homepath.doesnt.exists", sdk.getName()), isExecution);
    }
  }

  /**
   * Always throws: an ExecutionException when the configuration is being run, else a
   * RuntimeConfigurationException for its editor.
   */
  public static void throwExecutionOrRuntimeException(@NotNull String message, boolean isExecution)
    throws ExecutionException, RuntimeConfigurationException {
    if (isExecution) {
      throw new ExecutionException(message);
    }
    throw new RuntimeConfigurationException(message);
  }
}
