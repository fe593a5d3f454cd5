/*
 * Program runner that accepts only console run configurations, and only under the default Run
 * executor. Executing asks the run profile for its state and calls that state's execute with this
 * runner. No callback is passed on.
 */
package com.intellij.persistence.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import org.jetbrains.annotations.NotNull;

/**
 * Runs a console run configuration: its run context opens the console in the IDE's own process.
 */
public class ConsoleRunner implements ProgramRunner {
  @NotNull
  public String getRunnerId() {
    return "DatabaseConsoleRunner";
  }

  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Debug and other executors are refused, even for console configurations.
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof ConsoleRunConfiguration;
  }

  public void execute(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
    execute(executor, environment, null);
  }

  public void execute(@NotNull Executor executor, @NotNull ExecutionEnvironment environment, Callback callback) throws ExecutionException {
    // The callback parameter is not used, and the result of execute is dropped.
    environment.getRunProfile().getState(executor, environment).execute(executor, this);
  }
}
