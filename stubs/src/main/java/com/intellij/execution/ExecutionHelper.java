// Stand-in for the IDE host platform: waits for a started process (in a background task for a background mode, whose
// listeners hear of it); it is ended when the mode's timeout passes, its cancel function says so, or the progress is cancelled.
package com.intellij.execution;

import java.util.List;
import java.util.Collection;
import java.util.ArrayList;
import org.jetbrains.annotations.Nullable;
import com.intellij.util.NotNullFunction;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.ui.Messages;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ExecutionHelper {
  private ExecutionHelper() {
  }

  public static void executeExternalProcess(final Project project, final ProcessHandler handler, final ExecutionMode mode) {
    if (mode instanceof ExecutionModes.BackGroundMode) {
      for (ProcessListener listener : ((ExecutionModes.BackGroundMode)mode).getProcessListeners()) {
        handler.addProcessListener(listener);
      }
      new Task.Backgroundable(project, mode.getTitle(), mode.isCancelable()) {
        public void run(@NotNull ProgressIndicator indicator) {
          waitFor(handler, mode);
        }
      }.queue();
      return;
    }
    waitFor(handler, mode);
  }

  private static void waitFor(ProcessHandler handler, ExecutionMode mode) {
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

  /**
   * The project's runs whose process still runs and whose command line the matcher accepts.
   */
  public static Collection<RunContentDescriptor> findRunningConsole(Project project, NotNullFunction<String, Boolean> cmdLineMatcher) {
    final List<RunContentDescriptor> result = new ArrayList<RunContentDescriptor>();
    for (RunContentDescriptor descriptor : ExecutionManager.getInstance(project).getContentManager().getAllDescriptors()) {
      final ProcessHandler handler = descriptor.getProcessHandler();
      if (handler instanceof OSProcessHandler && !handler.isProcessTerminated() &&
          cmdLineMatcher.fun(((OSProcessHandler)handler).getCommandLine())) {
        result.add(descriptor);
      }
    }
    return result;
  }

  /**
   * This stub joins the messages into one error dialog, even an empty one for an empty list, and
   * ignores the file; the IDE's helper lists the errors in a tab of the Messages tool window
   * instead.
   */
  public static void showErrors(Project project, List<Exception> errors, String title, @Nullable VirtualFile file) {
    final StringBuilder message = new StringBuilder();
    for (Exception error : errors) {
      message.append(message.length() > 0 ? "\n" : "").append(error.getMessage());
    }
    Messages.showErrorDialog(project, message.toString(), title);
  }
}
