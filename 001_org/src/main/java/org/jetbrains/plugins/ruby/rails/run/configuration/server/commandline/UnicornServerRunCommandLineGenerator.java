/*
 * Generates the Unicorn parts of a Rails server command line. The command line state calls the
 * server, address and port, and environment methods in that order, so the flags land after the
 * script in the same order.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;

/**
 * Generator for Unicorn: its own unicorn_rails script, which takes "-o <address> -p <port>" and
 * "-E <environment>" and no server argument.
 */
public class UnicornServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {
  @NonNls private static final String UNICORN_GEM = "unicorn";
  @NonNls private static final String UNICORN_RAILS_SCRIPT = "unicorn_rails";

  public UnicornServerRunCommandLineGenerator(RailsServerRunConfiguration config) {
    super(config);
  }

  @Override
  public void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup group) {
    group.addParameter("-o");
    group.addParameter(ipAddress);
    group.addParameter("-p");
    group.addParameter(String.valueOf(port));
  }

  @Override
  public void addEnvironmentParameter(@NotNull String environment, @NotNull ParamsGroup group) {
    group.addParameter("-E");
    group.addParameter(environment);
  }

  @Override
  public void addServerParameter(@NotNull String serverType, @NotNull ParamsGroup group) {
  }

  @Nullable
  @Override
  public String getServerScript() {
    // Looks for the unicorn_rails script of the unicorn gem for the module and SDK; a null result
    // makes the command line state stop the run.
    return GemUtil.getGemExecutableRubyScriptPath(myConfig.getModule(), myConfig.getSdk(), UNICORN_GEM, UNICORN_RAILS_SCRIPT);
  }
}
