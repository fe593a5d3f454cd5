// Stand-in for the IDE host platform: the arguments and environment of a process to start.
package com.intellij.execution.process;

import java.util.Map;

public abstract class CommandLineArgumentsProvider {
  public abstract String[] getArguments();

  public abstract boolean passParentEnvs();

  public abstract Map<String, String> getAdditionalEnvs();
}
