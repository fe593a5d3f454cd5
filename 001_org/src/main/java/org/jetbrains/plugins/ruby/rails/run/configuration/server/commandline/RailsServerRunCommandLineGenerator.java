package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the part of a Rails server command line that depends on the server: its script and the
 * arguments for the server, address and port, and environment.
 */
public interface RailsServerRunCommandLineGenerator {
  void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup group);

  void addEnvironmentParameter(@NotNull String environment, @NotNull ParamsGroup group);

  void addServerParameter(@NotNull String serverType, @NotNull ParamsGroup group);

  @Nullable
  String getServerScript();
}
