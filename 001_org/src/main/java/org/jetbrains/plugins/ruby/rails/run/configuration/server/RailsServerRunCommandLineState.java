/*
 * Builds the process command line for a Rails server run from its configuration.
 * createRunCommandLine starts from the default Ruby command line and asks the generator chosen for
 * the configuration's server type for the script, failing when there is none. It then sets the
 * working directory when the configuration has none and opens a parameter group with the script.
 * It then adds the subcommand, server, address and port, and environment arguments in that order.
 * The console gets the inherited filters plus a stack trace filter.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.Rails3Constants;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.RailsServerRunCommandLineGenerator;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.RailsServerRunCommandLineGeneratorFactory;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.filters.RStackTraceFilter;

/**
 * Runs the server script that the generator for the server type gives, with its arguments for the
 * server, address and port, and environment; "server" follows script/rails. Without a working
 * directory it runs in the Rails application's root.
 */
public class RailsServerRunCommandLineState extends RubyAbstractCommandLineState {
  /**
   * Id of the parameter group that holds the server script and every argument added after it.
   */
  @NonNls private static final String SERVER_SCRIPT_GROUP_ID = "rails.server.script";

  public RailsServerRunCommandLineState(RailsServerRunConfiguration config, ExecutionEnvironment env) {
    super(config, env);
    initConsoleBuilder();
  }

  @Override
  public RailsServerRunConfiguration getConfig() {
    return (RailsServerRunConfiguration)super.getConfig();
  }

  @Override
  protected List<Filter> createConsoleMessageFilters() {
    final List<Filter> filters = super.createConsoleMessageFilters();
    // Stack trace lines in the console are resolved against the configured working directory.
    filters.add(new RStackTraceFilter(getConfig().getProject(), getConfig().getWorkingDirectory()));
    return filters;
  }

  @Override
  protected RubyCommandLineData createRunCommandLine(AbstractRubyRunConfiguration.RunnerType runnerType) throws ExecutionException {
    final RailsServerRunConfiguration config = getConfig();
    final RubyCommandLineData data = createDefaultCommandLine(config, runnerType);
    final GeneralCommandLine commandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    final RailsServerRunCommandLineGenerator generator = RailsServerRunCommandLineGeneratorFactory.create(config);
    final String script = generator.getServerScript();
    // Without a script no command line is built, and the run stops with a message.
    if (script == null) {
      throw new ExecutionException(RBundle.message("rails.run.server.script.not.found"));
    }
    if (StringUtil.isEmpty(config.getWorkingDirectory())) {
      final String serverScript = RailsServerRunConfiguration.getServerScriptPathByModule(config.getModule());
      if (serverScript != null) {
        // The path ends in the script's folder and file, so two steps up give the application
        // root: /app/script/rails gives /app. When the module has no such script, the directory
        // stays as the default command line set it.
        commandLine.setWorkDirectory(new File(serverScript).getParentFile().getParent());
      }
    }
    final ParamsGroup group = addExecutionScriptGroup(SERVER_SCRIPT_GROUP_ID, data, commandLine, script);
    if (script.endsWith(Rails3Constants.RAILS_SCRIPT)) {
      group.addParameter(Rails3Constants.SERVER);
    }
    generator.addServerParameter(config.getServerType(), group);
    generator.addIpAddressAndPortParameters(config.getIPAddress(), config.getPort(), group);
    generator.addEnvironmentParameter(config.getRailsEnvironmentType(), group);
    return data;
  }
}
