// Stand-in for the IDE host platform: waits for a started process; it is ended when the mode's timeout passes, its cancel
// function says so, or the current progress is cancelled.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

public class ExecutionHelper {
  private ExecutionHelper() {
  }

  public static void executeExternalProcess(Project project, ProcessHandler handler, ExecutionMode mode) {
    final long deadline = mode.getTimeout() > 0 ? System.currentTimeMillis() + mode.getTimeout() * 1000L : Long.MAX_VALUE;
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    while (!handler.waitFor(100)) {
      final boolean cancelled = mode.isCancelable() &&
                                (indicator != null && indicator.isCanceled() ||
                                 mode.getShouldCancelFun() != null && Boolean.TRUE.equals(mode.getShouldCancelFun().fun(null)));
      if (cancelled || System.currentTimeMillis() > deadline) {
        handler.destroyProcess();
        handler.waitFor();
        return;
      }
    }
  }
}
