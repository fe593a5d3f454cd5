/*
 * Builds the Rails server command-line arguments for the default case. The bind address and port
 * are added as "-b"/"-p" pairs and the environment as "-e". A server name is added only when it
 * differs from the configuration's default server. The script to launch is looked up from the
 * configuration's module, which subclasses can reach through the stored configuration.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;

public class BaseRailsServerRunCommandLineGenerator implements RailsServerRunCommandLineGenerator {
  protected final RailsServerRunConfiguration myConfig;

  public BaseRailsServerRunCommandLineGenerator(RailsServerRunConfiguration config) {
    myConfig = config;
  }

  @Override
  public void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup group) {
    group.addParameter("-b");
    group.addParameter(ipAddress);
    group.addParameter("-p");
    group.addParameter(String.valueOf(port));
  }

  @Override
  public void addEnvironmentParameter(@NotNull String environment, @NotNull ParamsGroup group) {
    group.addParameter("-e");
    group.addParameter(environment);
  }

  @Override
  public void addServerParameter(@NotNull String serverType, @NotNull ParamsGroup group) {
    // The comparison ignores case, so "WEBrick"-style variants of the default server add no
    // argument and the script keeps its own default.
    if (!RailsServerRunConfiguration.DEFAULT_SERVER.equalsIgnoreCase(serverType)) {
      group.addParameter(serverType);
    }
  }

  @Nullable
  @Override
  public String getServerScript() {
    return RailsServerRunConfiguration.getServerScriptPathByModule(myConfig.getModule());
  }
}
