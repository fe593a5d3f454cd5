/*
 * Serves as the base command-line state for Ruby test runs: it starts the process, attaches a
 * console and wraps both in an execution result. By default the console is the SM test-runner tree
 * view, named by the subclass's getFrameworkName, and the stack-trace and file-link filters are
 * added to it. Subclasses can return false from shouldAttachTestRunnerConsole to get the plain
 * console instead. Static and instance helpers fill an environment map for the launched Ruby
 * process, adding patch directories for the chosen test frameworks to RUBYLIB and setting the
 * working-dir and runner keys.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.filters.RFileLinksFilter;
import org.jetbrains.plugins.ruby.ruby.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.autotest.ToggleAutoTestAction;
import org.jetbrains.plugins.ruby.utils.OSUtil;

public abstract class RAbstractTestsCommandLineState extends RubyAbstractCommandLineState {
  /**
   * These are environment variable names for run settings. Within this class only the working-dir
   * key is written, by addWorkDirParameter.
   */
  @NonNls
  public static final String ENV_KEY_SCRIPT_PATH = "INTELLIJ_IDEA_RUN_CONF_SCRIPT_PATH";
  @NonNls
  public static final String ENV_KEY_USE_CONSOLE_RUNNER = "INTELLIJ_IDEA_RUN_CONF_USE_CONSOLE_RUNNER";
  @NonNls
  public static final String ENV_KEY_FOLDER_PATH = "INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH";
  @NonNls
  public static final String ENV_KEY_SEARCH_MASK = "INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK";
  @NonNls
  public static final String ENV_KEY_WORK_DIR = "INTELLIJ_IDEA_RUN_CONF_WORKING_DIR";
  @NonNls
  public static final String ENV_KEY_RUBY_ARGS_STRING = "INTELLIJ_IDEA_RUN_CONF_RUBY_ARGS";
  @NonNls
  public static final String ENV_KEY_RUNNER_GEM_REQUIREMENT = "INTELLIJ_IDEA_RUN_CONF_RUNNER_GEM_REQUIREMENT";
  @NonNls
  public static final String ENV_KEY_IDEA_LAUNCHER_CMDLINE = "INTELLIJ_IDEA_RUN_CONF_LAUNCHER_CMDLINE";

  protected RAbstractTestsCommandLineState(final AbstractRubyRunConfiguration config, final ExecutionEnvironment env) {
    super(config, env);
    // The console builder is prepared at construction, before createAndAttachConsole can be
    // called.
    initConsoleBuilder();
  }

  @NotNull
  protected abstract String getFrameworkName();

  @NotNull
  public ConsoleView createAndAttachConsole(@NotNull final Project project, @NotNull final ProcessHandler processHandler,
                                            @NotNull final Executor executor) throws ExecutionException {
    // Either branch that yields null falls through to the IllegalStateException, which keeps the
    // @NotNull contract on the return value.
    if (shouldAttachTestRunnerConsole()) {
      final AbstractRubyRunConfiguration config = getConfig();
      final ConsoleView consoleView =
        SMTestRunnerConnectionUtil.attachRunner(getFrameworkName(), processHandler, this, config, executor);
      addMessageFilters(consoleView);
      if (consoleView != null) return consoleView;
    } else {
      final ConsoleView superConsole = super.createAndAttachConsole(project, processHandler, executor);
      if (superConsole != null) return superConsole;
    }

    throw new IllegalStateException("@NotNull method org/jetbrains/plugins/ruby/testing/testunit/runConfigurations/RAbstractTestsCommandLineState.createAndAttachConsole must not return null");
  }

  public ExecutionResult execute(@NotNull final Executor executor, @NotNull final ProgramRunner runner)
    throws ExecutionException {

    // The process is started before the console exists, because the console is attached to this
    // handler.
    final OSProcessHandler processHandler = startProcess();
    final ConsoleView console = createAndAttachConsole(getConfig().getProject(), processHandler, executor);
    DefaultExecutionResult result = new DefaultExecutionResult(console, processHandler,
                                                               createActions(console, processHandler, executor));
    // The auto-test toggle is offered as a restart action only when the runner is a RubyRunner.
    if (runner instanceof RubyRunner) {
      result.setRestartActions(new AnAction[]{new ToggleAutoTestAction()});
    }

    return result;
  }

  protected boolean shouldAttachTestRunnerConsole() {
    return true;
  }

  /**
   * The result extends the superclass's filter list. Stack traces are resolved against the
   * configuration's working directory, and file links against its module.
   */
  protected List<Filter> createConsoleMessageFilters() {
    final AbstractRubyRunConfiguration config = getConfig();
    final List<Filter> result = super.createConsoleMessageFilters();
    result.add(new RStackTraceFilter(config.getProject(), config.getWorkingDirectory()));
    result.add(new RFileLinksFilter(config.getModule()));
    return result;
  }

  protected static void configureTestFrameworksSupport(final Map<String, String> envs, @NotNull final Sdk sdk,
                                                       @Nullable final Module module,
                                                       @NotNull final List<SupportedTestFramework> frameworks)
    throws ExecutionException {
    // The runner mode is set even when the framework list is empty; in that case RUBYLIB and the
    // framework list are left untouched.
    envs.put("TEAMCITY_RAKE_RUNNER_MODE", "idea");
    if (frameworks.isEmpty()) return; // no frameworks, no patches

    // This collects the patch roots separated by File.pathSeparatorChar. For example, with both a
    // Test::Unit-based and a BDD framework on Unix it becomes "common:testunit:bdd", in that
    // order.
    final StringBuilder multiValueEnvBuilder = new StringBuilder();

    // add common root for patches
    multiValueEnvBuilder.append(TestRunnerRubySourcesUtil.getLoadPath_PatchRoot_Common());

    if (SupportedTestFramework.containsTestUnitBasedFramework(frameworks)) {
      multiValueEnvBuilder.append(File.pathSeparatorChar);
      final String testUnitPatchRoot = TestRunnerRubySourcesUtil.getLoadPath_PatchRoot_TestUnit();
      multiValueEnvBuilder.append(testUnitPatchRoot);

      envs.put("RUBYMINE_TESTUNIT_REPORTER", testUnitPatchRoot);
      envs.put("TEAMCIY_RAKE_TU_AUTORUNNER_PATH", TC_RubySdkUtil.getSDKTestUnitAutoRunnerScriptPath(sdk, module));
      envs.put("TEAMCITY_RAKE_TU_TESTRUNNERMADIATOR_PATH", TC_RubySdkUtil.getSDKTestUnitTestRunnerMediatorScriptPath(sdk, module));
      final String ruby19SDKMiniTestRunnerPath = TC_RubySdkUtil.getRuby19SDKMiniTestRunnerScriptPath(sdk);
      // The minitest runner key is added only when the SDK yields a non-empty path, so otherwise
      // it stays absent.
      if (!StringUtil.isEmpty(ruby19SDKMiniTestRunnerPath)) {
        envs.put("TC_RUBY19_SDK_MINITEST_RUNNER_PATH_KEY", ruby19SDKMiniTestRunnerPath);
      }
    }

    if (SupportedTestFramework.containsBddFramework(frameworks)) {
      multiValueEnvBuilder.append(File.pathSeparatorChar);
      multiValueEnvBuilder.append(TestRunnerRubySourcesUtil.getLoadPath_PatchRoot_Bdd());
    }

    // The new roots are combined with any RUBYLIB value already in the map rather than replacing
    // it.
    envs.put("RUBYLIB", OSUtil.appendToRUBYLIBEnvVariable(envs.get("RUBYLIB"), multiValueEnvBuilder.toString()));
    envs.put("TEAMCITY_RAKE_RUNNER_USED_FRAMEWORKS", SupportedTestFramework.serialize(frameworks));
  }

  protected void addWorkDirParameter(final Map<String, String> map, final String workDir) {
    // Null or empty directories leave the key absent instead of writing an empty value.
    if (!StringUtil.isEmpty(workDir)) {
      map.put(ENV_KEY_WORK_DIR, workDir);
    }
  }

  private void addMessageFilters(final ConsoleView consoleView) {
    for (final Filter filter : createConsoleMessageFilters()) {
      consoleView.addMessageFilter(filter);
    }
  }

  /**
   * This wraps the argument in underscores, so "1.2.3" becomes "_1.2.3_".
   */
  protected String asGemVersionCmdlineArgument(final String gemWithVersion) {
    return "_" + gemWithVersion + "_";
  }
}
