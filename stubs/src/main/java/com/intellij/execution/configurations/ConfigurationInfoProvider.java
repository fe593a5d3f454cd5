// Stand-in for the IDE host platform: the runner and configuration whose settings are edited.
package com.intellij.execution.configurations;

import com.intellij.execution.runners.ProgramRunner;

public interface ConfigurationInfoProvider {
  ProgramRunner getRunner();

  RunConfiguration getConfiguration();
}
