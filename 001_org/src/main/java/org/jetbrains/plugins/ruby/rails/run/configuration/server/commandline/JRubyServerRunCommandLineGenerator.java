/*
 * Generator for JRuby servers: it passes only the port, never a bind address, and prefers a gem
 * executable script over the module's server script.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;

public class JRubyServerRunCommandLineGenerator extends BaseRailsServerRunCommandLineGenerator {
  public JRubyServerRunCommandLineGenerator(RailsServerRunConfiguration configuration) {
    super(configuration);
  }

  @Override
  public void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup group) {
    // The ipAddress argument is ignored here, so "-b" is never emitted for JRuby servers.
    group.addParameter("-p");
    group.addParameter(String.valueOf(port));
  }

  @Nullable
  @Override
  public String getServerScript() {
    // The server type fills both name arguments of the gem lookup. When no gem script is found,
    // the base class's module-based path is returned instead.
    final String gemScriptPath = GemUtil.getGemExecutableRubyScriptPath(myConfig.getModule(), myConfig.getSdk(), myConfig.getServerType(),
                                                                        myConfig.getServerType());
    if (gemScriptPath != null) {
      return gemScriptPath;
    }
    return super.getServerScript();
  }
}
