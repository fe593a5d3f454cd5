// Stand-in for the IDE host platform: a started run's console, process, actions and restart actions.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.openapi.actionSystem.AnAction;

/**
 * Returns the console, process handler and actions it was built with; restart actions stay an
 * empty array until set.
 */
public class DefaultExecutionResult implements ExecutionResult {
  private final ExecutionConsole myConsole;
  private final ProcessHandler myProcessHandler;
  private final AnAction[] myActions;
  private AnAction[] myRestartActions = new AnAction[0];

  public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler, AnAction... actions) {
    myConsole = console;
    myProcessHandler = processHandler;
    myActions = actions;
  }

  public ExecutionConsole getExecutionConsole() {
    return myConsole;
  }

  public AnAction[] getActions() {
    return myActions;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public AnAction[] getRestartActions() {
    return myRestartActions;
  }

  public void setRestartActions(AnAction... restartActions) {
    myRestartActions = restartActions;
  }
}
