// Stand-in for the IDE host platform: runs run profiles (registered on the programRunner extension point).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface ProgramRunner {
  ExtensionPointName<ProgramRunner> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  String getRunnerId();

  boolean canRun(String executorId, RunProfile profile);

  void execute(Executor executor, ExecutionEnvironment environment) throws ExecutionException;

  void execute(Executor executor, ExecutionEnvironment environment, Callback callback) throws ExecutionException;

  interface Callback {
    void processStarted(RunContentDescriptor descriptor);
  }
}
