package com.intellij.persistence.run;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import org.jetbrains.annotations.NotNull;

/**
 * Runs a console run configuration in the IDE's own process.
 */
public class ConsoleRunner implements ProgramRunner {
  @NotNull
  public String getRunnerId() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public void execute(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public void execute(@NotNull Executor executor, @NotNull ExecutionEnvironment environment, Callback callback) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }
}
