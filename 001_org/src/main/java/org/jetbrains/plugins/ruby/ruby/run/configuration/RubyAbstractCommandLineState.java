package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * The running state of a Ruby run configuration: the SDK's interpreter with the configuration's
 * arguments, working directory and environment, patched by the run configuration extensions, with
 * its output in a console.
 */
public abstract class RubyAbstractCommandLineState extends CommandLineState {
  @NonNls private static final String DEBUG_BASE_GEM = "ruby-debug-base";
  @NonNls private static final String DEBUG_BASE_19_GEM = "ruby-debug-base19x";

  private final AbstractRubyRunConfiguration myConfig;

  protected RubyAbstractCommandLineState(AbstractRubyRunConfiguration config, ExecutionEnvironment env) {
    super(env);
    myConfig = config;
  }

  public AbstractRubyRunConfiguration getConfig() {
    return myConfig;
  }

  /**
   * The debugger's base gem for the SDK's language: ruby-debug-base19x from Ruby 1.9 on.
   */
  @NotNull
  public static String getDebugBaseGemName(@Nullable Sdk sdk) {
    return RubySdkType.isRuby19(sdk) ? DEBUG_BASE_19_GEM : DEBUG_BASE_GEM;
  }

  /**
   * The charset the Ruby process writes in.
   */
  @NotNull
  public static Charset getOutputEncoding() {
    return Charset.defaultCharset();
  }

  /**
   * A text console with the message filters of this state.
   */
  protected void initConsoleBuilder() {
    final TextConsoleBuilder builder = TextConsoleBuilderFactory.getInstance().createBuilder(myConfig.getProject());
    for (Filter filter : createConsoleMessageFilters()) {
      builder.addFilter(filter);
    }
    setConsoleBuilder(builder);
  }

  protected List<Filter> createConsoleMessageFilters() {
    return new ArrayList<Filter>();
  }

  @Nullable
  public ConsoleView createAndAttachConsole(@NotNull Project project, @NotNull ProcessHandler processHandler,
                                            @NotNull Executor executor) throws ExecutionException {
    final ConsoleView console = createConsole(executor);
    if (console != null) {
      console.attachToProcess(processHandler);
    }
    return console;
  }

  /**
   * The command line of a run of this type, from createDefaultCommandLine.
   */
  protected abstract RubyCommandLineData createRunCommandLine(AbstractRubyRunConfiguration.RunnerType runnerType) throws ExecutionException;

  @Override
  protected OSProcessHandler startProcess() throws ExecutionException {
    final AbstractRubyRunConfiguration.RunnerType runnerType = AbstractRubyRunConfiguration.RunnerType.RUN;
    final GeneralCommandLine commandLine = createRunCommandLine(runnerType).getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    final RubyRunConfigurationExtensionsManager extensions = RubyRunConfigurationExtensionsManager.getInstance();
    try {
      extensions.validateConfiguration(myConfig, true);
    }
    catch (ExecutionException e) {
      throw e;
    }
    catch (Exception e) {
      throw new ExecutionException(e.getMessage());
    }
    extensions.patchCommandLine(myConfig, commandLine, runnerType);
    final OSProcessHandler handler =
      new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString(), getOutputEncoding());
    extensions.attachExtensionsToProcess(myConfig, handler, runnerType);
    return handler;
  }

  /**
   * The SDK's interpreter with the configuration's Ruby arguments, in its working directory, with
   * its environment.
   *
   * @throws ExecutionException when the configuration has no Ruby SDK
   */
  protected RubyCommandLineData createDefaultCommandLine(@NotNull AbstractRubyRunConfiguration config,
                                                         @NotNull AbstractRubyRunConfiguration.RunnerType runnerType) throws ExecutionException {
    final Sdk sdk = config.getSdk();
    if (sdk == null || sdk.getHomePath() == null) {
      throw new ExecutionException(RBundle.message("sdk.no.specified"));
    }
    final String workingDirectory = config.getWorkingDirectory();
    final GeneralCommandLine commandLine =
      Runner.createAndSetupCmdLine(null, StringUtil.isEmpty(workingDirectory) ? null : workingDirectory, config.getEnvs(),
                                   config.isPassParentEnvs(), sdk.getHomePath(), sdk, ParametersList.parse(config.getRubyArgs()));
    return new RubyCommandLineData(commandLine);
  }

  /**
   * A group of parameters that starts with the script to run; the script's arguments follow in it.
   */
  protected ParamsGroup addExecutionScriptGroup(@NonNls String groupId, RubyCommandLineData data, GeneralCommandLine commandLine,
                                                @NotNull String scriptPath) {
    final ParamsGroup group = commandLine.getParametersList().addParamsGroup(groupId);
    group.addParameter(scriptPath);
    return group;
  }

  /**
   * Adds the arguments of the string, split as a command line is.
   */
  protected static void addParams(@NotNull ParamsGroup group, @Nullable String params) {
    if (!StringUtil.isEmptyOrSpaces(params)) {
      group.addParameters(ParametersList.parse(params));
    }
  }
}
