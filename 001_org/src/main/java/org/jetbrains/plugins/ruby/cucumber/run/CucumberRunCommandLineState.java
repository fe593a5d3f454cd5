/*
 * Builds the process command line for a Cucumber run configuration. createRunCommandLine starts
 * from the default Ruby command line and edits its environment map in place. It then registers a
 * runner-script parameter group and appends arguments in a fixed order: gem version, feature path,
 * formatter, name and tag filters, DRb, backtrace and verbose flags, and finally the user's own
 * options. isDefaultFormatterAllowed scans the user's options string and decides whether the
 * TeamCity formatter is used. That choice controls the CUCUMBER_FORMAT variable, --format/--expand
 * and whether the test console is attached.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.text.StringTokenizer;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RAbstractTestsCommandLineState;

/**
 * Gives access to the command line information that is created by the runner that
 * is used for cucumber tests.
 */
public class CucumberRunCommandLineState extends RAbstractTestsCommandLineState {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.cucumber.run.CucumberRunCommandLineState");

  @NonNls public static final String CUCUMBER_FRAMEWORK_PROPERTY = "Cucumber";

  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_NAME_FILTER_KEY = "--name";
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_TAGS_FILTER_KEY = "--tags";
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_EXPAND_KEY = "--expand";
  @NonNls public static final String CUCUMBER_FULL_BACKTRACE_KEY = "--backtrace";
  @NonNls public static final String CUCUMBER_VERBOSE_KEY = "--verbose";
  @NonNls public static final String CUCUMBER_DRB_KEY = "--drb";
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_FORMAT_KEY = "--format";
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_FORMAT_SHORT_KEY = "-f";
  /**
   * The same formatter class is passed after --format and is also used as the CUCUMBER_FORMAT
   * environment value.
   */
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_FORMAT_CLASS = "Teamcity::Cucumber::Formatter";
  @NonNls public static final String CUCUMBER_RUNNER_OPTIONS_CUCUMBER_FORMAT = "CUCUMBER_FORMAT";

  /**
   * Key under which the runner script's parameter group is registered on the command line.
   */
  @NonNls private static final String RUNNER_SCRIPT_KEY = "ruby.tests.cucumber.runner";

  public CucumberRunCommandLineState(CucumberRunConfiguration configuration, ExecutionEnvironment env) {
    super(configuration, env);
  }

  @Override
  public CucumberRunConfiguration getConfig() {
    return (CucumberRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine(AbstractRubyRunConfiguration.RunnerType runnerType) throws ExecutionException {
    final CucumberRunConfiguration config = getConfig();
    final RubyCommandLineData commandLineData = createDefaultCommandLine(config, runnerType);

    /**
     * Building command line options
     */
    final GeneralCommandLine commandLine = commandLineData.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    // The map is modified in place, so variables put here reach the launched process.
    final Map<String, String> environmentVariables = commandLine.getEnvParams();
    assert environmentVariables != null;
    final Sdk sdk = config.getSdk();
    assert sdk != null;
    final Module module = config.getModule();

    // The formatter environment is set up only when the user's options name no formatter and no
    // DRb.
    if (isDefaultFormatterAllowed()) {
      configureTestFrameworkSupport(environmentVariables, sdk, module);
    }

    final String runnerPath = getRunnerPath(module);
    assert runnerPath != null;
    // Every argument added below goes into this group after the script path, in the order the
    // calls are made.
    final ParamsGroup runnerGroup = addExecutionScriptGroup(RUNNER_SCRIPT_KEY, commandLineData, commandLine, runnerPath);
    final String runnerGemVersion = config.getRunnerGemVersion();

    if (!StringUtil.isEmpty(runnerGemVersion)) {
      runnerGroup.addParameter(asGemVersionCmdlineArgument(runnerGemVersion));
    }

    // Only folder and single-file runs are built; method and class targets throw before any more
    // arguments are added.
    switch (config.getTestType()) {
      case TEST_METHOD:
      case TEST_CLASS:
        throw new UnsupportedOperationException("Not implemented");
      case ALL_IN_FOLDER:
        runnerGroup.addParameter(config.getFeaturesFolderPath());
        break;

      case TEST_SCRIPT:
        runnerGroup.addParameter(config.getFeaturesFilePath());
        break;
    }

    if (isDefaultFormatterAllowed()) {
      // With DRb enabled in the configuration, the --format pair is left out. The CUCUMBER_FORMAT
      // variable set above still names the formatter.
      if (!config.isDrbEnabled()) {
        runnerGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_FORMAT_KEY);
        runnerGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_FORMAT_CLASS);
      }

      runnerGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_EXPAND_KEY);
    }

    // Name filters are appended before the tag filter, so "A, ,B" gives --name A --name B, and the
    // blank middle token is dropped.
    addNameFilters(config, runnerGroup);

    final String tagsFilters = config.getTagsFilters();

    if (!StringUtil.isEmpty(tagsFilters)) {
      runnerGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_TAGS_FILTER_KEY);
      runnerGroup.addParameter(tagsFilters);
    }

    // Debug runs never get --drb, even when the configuration enables it.
    if (config.isDrbEnabled() && runnerType != AbstractRubyRunConfiguration.RunnerType.DEBUG) {
      runnerGroup.addParameter(CUCUMBER_DRB_KEY);
    }

    if (config.isBacktraceEnabled()) {
      runnerGroup.addParameter(CUCUMBER_FULL_BACKTRACE_KEY);
    }

    if (config.isVerboseEnabled()) {
      runnerGroup.addParameter(CUCUMBER_VERBOSE_KEY);
    }

    // User options come last and follow every generated argument.
    addParams(runnerGroup, config.getRunnerOptions());

    return commandLineData;
  }

  /**
   * Public and static so other launchers can reuse it. It mutates the caller's map, and an
   * existing CUCUMBER_FORMAT value is kept rather than overwritten.
   */
  public static void configureTestFrameworkSupport(final Map<String, String> environmentVariables, @NotNull final Sdk sdk, @Nullable final Module module)
    throws ExecutionException {
    configureTestFrameworksSupport(environmentVariables, sdk, module, Collections.singletonList(SupportedTestFramework.CUCUMBER));

    if (!environmentVariables.containsKey(CUCUMBER_RUNNER_OPTIONS_CUCUMBER_FORMAT)) {
      environmentVariables.put(CUCUMBER_RUNNER_OPTIONS_CUCUMBER_FORMAT, CUCUMBER_RUNNER_OPTIONS_FORMAT_CLASS);
    }
  }

  @Override
  protected boolean shouldAttachTestRunnerConsole() {
    return isDefaultFormatterAllowed();
  }

  @Override
  @NotNull
  protected String getFrameworkName() {
    return CUCUMBER_FRAMEWORK_PROPERTY;
  }

  // Checks whether the options string contains the given option
  private boolean containsOption(String options, String option) {
    // Matches the option as a whole word. "--format pretty" matches through startsWith, "a -f b"
    // through the contains check, and "x --drb" through endsWith, while "--formats" at the start
    // does not match.
    return (options.contains(" " + option + " ")) ||
           (options.startsWith(option + " ")) ||
           (options.endsWith(option));
  }
  /**
   * Checks if default test formatter needs to be added based on the runner options.
   * Default formatter is skipped if there are explicit <b>--format | -f</b> or <b>--drb</b>
   * options in the <b>Cucumber options</b>.
   *
   * @return <tt>true</tt> if user has not configured test reporting strategy
   * and <tt>false</tt> otherwise.
   */
  private boolean isDefaultFormatterAllowed() {
    final String runnerOptions = getConfig().getRunnerOptions();

    // Any one of --format, -f or --drb in the user options switches the default formatter off.
    return !(containsOption(runnerOptions, CUCUMBER_RUNNER_OPTIONS_FORMAT_KEY) ||
             containsOption(runnerOptions, CUCUMBER_RUNNER_OPTIONS_FORMAT_SHORT_KEY) ||
             containsOption(runnerOptions, CUCUMBER_DRB_KEY));

  }

  private void addNameFilters(CucumberRunConfiguration config, ParamsGroup runnerGroup) {
    final String filters = config.getFeatureElementNameFilter();

    // The filter string is split on commas, and each non-blank piece becomes its own --name pair.
    if (!StringUtil.isEmptyOrSpaces(filters)) {
      final StringTokenizer tokenizer = new StringTokenizer(filters, ",");

      while (tokenizer.hasMoreElements()) {
        final String filter = tokenizer.nextElement();

        if (!StringUtil.isEmptyOrSpaces(filter)) {
          runnerGroup.addParameter(CUCUMBER_RUNNER_OPTIONS_NAME_FILTER_KEY);
          runnerGroup.addParameter(filter);
        }
      }
    }
  }

  @Nullable
  private String getRunnerPath(Module module) {
    final CucumberRunConfiguration config = getConfig();

    // Uses the custom runner path when that setting is on; otherwise it asks for the preferred
    // Cucumber executable for the module and the alternative SDK. The result may be null, which
    // the caller asserts against.
    return config.shouldUseCustomCucumberRunner()
           ? config.getCustomCucumberRunnerPath()
           : CucumberUtil.determinePreferredCucumberExecutablePath(module, config.getAlternativeSdk());
  }
}
