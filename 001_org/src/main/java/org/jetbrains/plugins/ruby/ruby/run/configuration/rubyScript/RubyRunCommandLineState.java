/*
 * Builds the process command line for a Ruby script configuration on top of the shared Ruby
 * command-line state. The base class supplies the interpreter and Ruby arguments. This class
 * rejects a missing script, sets the project folder as the working directory when none is given,
 * and appends the script and its arguments as their own parameter group. It also adds a backtrace
 * link filter to the console. The console builder is set up only after the base constructor has
 * stored the configuration that getConfig reads back.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.util.text.StringUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.filters.RStackTraceFilter;

/**
 * "ruby [ruby args] script [script args]", in the project's folder unless a working directory is given,
 * with links from the backtraces to the files.
 */
public class RubyRunCommandLineState extends RubyAbstractCommandLineState {
  @NonNls private static final String SCRIPT_GROUP_ID = "ruby.script";

  public RubyRunCommandLineState(RubyRunConfiguration config, ExecutionEnvironment env) {
    super(config, env);
    initConsoleBuilder();
  }

  @Override
  public RubyRunConfiguration getConfig() {
    // The cast always holds, because the only constructor accepts a RubyRunConfiguration.
    return (RubyRunConfiguration)super.getConfig();
  }

  @Override
  protected List<Filter> createConsoleMessageFilters() {
    // Adds to the base filters instead of replacing them. The new filter resolves relative paths
    // against the configured working directory, or against the project folder when that is empty.
    final List<Filter> filters = super.createConsoleMessageFilters();
    filters.add(new RStackTraceFilter(getConfig().getProject(), getConfig().getWorkingDirectory()));
    return filters;
  }

  @Override
  protected RubyCommandLineData createRunCommandLine(AbstractRubyRunConfiguration.RunnerType runnerType) throws ExecutionException {
    final RubyRunConfiguration config = getConfig();
    // A path that is empty or made only of spaces stops the run before any command line is built.
    if (StringUtil.isEmptyOrSpaces(config.getScriptPath())) {
      throw new ExecutionException(RBundle.message("run.configuration.script.not.specified"));
    }
    final RubyCommandLineData data = createDefaultCommandLine(config, runnerType);
    // The command line is the one createDefaultCommandLine stored in the data holder, so changes
    // made to it here end up in the returned data.
    final GeneralCommandLine commandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    // with no working directory given, the script runs in the project's folder
    if (StringUtil.isEmpty(config.getWorkingDirectory())) {
      commandLine.setWorkDirectory(config.getProject().getBaseDir().getPath());
    }
    // The script group is added after what createDefaultCommandLine put in, so the Ruby arguments
    // come before the script path, and the script arguments follow the path in the same group.
    final ParamsGroup scriptGroup = addExecutionScriptGroup(SCRIPT_GROUP_ID, data, commandLine, config.getScriptPath());
    addParams(scriptGroup, config.getScriptArgs());
    return data;
  }
}
