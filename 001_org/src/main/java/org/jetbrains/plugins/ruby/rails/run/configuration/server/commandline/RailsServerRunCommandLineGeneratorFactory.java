/*
 * Chooses the generator for a Rails server configuration: a "unicorn" server type (any case) is
 * checked before the JRuby flag, so Unicorn wins even on JRuby; otherwise the JRuby or the base
 * generator is used.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;

public class RailsServerRunCommandLineGeneratorFactory {
  public static RailsServerRunCommandLineGenerator create(RailsServerRunConfiguration runConfiguration) {
    if (runConfiguration.getServerType().equalsIgnoreCase("unicorn")) {
      return new UnicornServerRunCommandLineGenerator(runConfiguration);
    }
    if (runConfiguration.isJrubyServer()) {
      return new JRubyServerRunCommandLineGenerator(runConfiguration);
    }
    return new BaseRailsServerRunCommandLineGenerator(runConfiguration);
  }
}
