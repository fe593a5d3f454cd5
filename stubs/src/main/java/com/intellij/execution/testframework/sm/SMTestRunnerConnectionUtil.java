// Stand-in for the IDE host platform: attaches a test runner console (test tree and text) to a test run's process.
package com.intellij.execution.testframework.sm;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleView;
import com.intellij.execution.ui.ConsoleView;

public class SMTestRunnerConnectionUtil {
  private SMTestRunnerConnectionUtil() {
  }

  public static ConsoleView attachRunner(String testFrameworkName, ProcessHandler processHandler, CommandLineState commandLineState,
                                         RunConfigurationBase config, Executor executor) throws ExecutionException {
    final SMTRunnerConsoleView console = new SMTRunnerConsoleView(config.getProject(), testFrameworkName);
    console.attachToProcess(processHandler);
    return console;
  }
}
