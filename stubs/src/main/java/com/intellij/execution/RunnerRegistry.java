// Stand-in for the IDE host platform: finds the registered runner that can run a profile with an executor.
package com.intellij.execution;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ProgramRunner;

public class RunnerRegistry {
  private static final RunnerRegistry INSTANCE = new RunnerRegistry();

  public static RunnerRegistry getInstance() {
    return INSTANCE;
  }

  public ProgramRunner getRunner(String executorId, RunProfile profile) {
    for (ProgramRunner runner : ProgramRunner.PROGRAM_RUNNER_EP.getExtensions()) {
      if (runner.canRun(executorId, profile)) {
        return runner;
      }
    }
    return null;
  }
}
