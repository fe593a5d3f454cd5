// Stand-in for the IDE host platform: a write action run as a command.
package com.intellij.openapi.command;

import com.intellij.openapi.application.Result;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public abstract class WriteCommandAction<T> {
  private final Project myProject;

  protected WriteCommandAction(Project project, PsiFile... files) {
    myProject = project;
  }

  protected abstract void run(Result<T> result) throws Throwable;

  /**
   * Runs directly and returns the value rather than the platform's RunResult, with no write action
   * or command around it.
   */
  public T execute() {
    Result<T> result = new Result<T>();
    try {
      run(result);
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Throwable e) {
      throw new RuntimeException(e);
    }
    return result.getResult();
  }

  /**
   * A command with no result.
   */
  public abstract static class Simple<T> extends WriteCommandAction<T> {
    protected Simple(Project project, String commandName) {
      super(project);
    }

    protected abstract void run() throws Throwable;

    protected void run(Result<T> result) throws Throwable {
      run();
    }
  }
}
