// Stand-in for the IDE host platform: the base runner: gets the profile's state, executes it, shows the run content and
// starts reading the process.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

public abstract class GenericProgramRunner implements ProgramRunner {
  public void execute(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    execute(executor, environment, null);
  }

  public void execute(Executor executor, ExecutionEnvironment environment, Callback callback) throws ExecutionException {
    final RunProfileState state = environment.getRunProfile().getState(executor, environment);
    if (state == null) {
      return;
    }
    // Unlike the platform, this stub runs the state at once, with no before-run tasks and always
    // with no content to reuse.
    final RunContentDescriptor descriptor = doExecute(environment.getProject(), executor, state, null, environment);
    if (descriptor != null && callback != null) {
      callback.processStarted(descriptor);
    }
  }

  protected RunContentDescriptor doExecute(Project project, Executor executor, RunProfileState state,
                                           RunContentDescriptor contentToReuse, ExecutionEnvironment environment)
    throws ExecutionException {
    final ExecutionResult result = state.execute(executor, this);
    if (result == null) {
      return null;
    }
    final RunContentDescriptor descriptor = new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(),
                                                                     result.getExecutionConsole().getComponent(),
                                                                     environment.getRunProfile().getName());
    ExecutionManager.getInstance(project).getContentManager().showRunContent(executor, descriptor);
    result.getProcessHandler().startNotify();
    return descriptor;
  }
}
