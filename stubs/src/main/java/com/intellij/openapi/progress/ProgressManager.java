// Stand-in for the IDE host platform: runs tasks with a progress indicator and gives the current thread's indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class ProgressManager {
  private static final ProgressManager ourInstance = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> ourIndicator = new ThreadLocal<ProgressIndicator>();

  public static ProgressManager getInstance() {
    return ourInstance;
  }

  @Nullable
  public ProgressIndicator getProgressIndicator() {
    return ourIndicator.get();
  }

  public static void checkCanceled() {
    final ProgressIndicator indicator = ourIndicator.get();
    if (indicator != null) {
      indicator.checkCanceled();
    }
  }

  public void runProcess(Runnable process, ProgressIndicator indicator) {
    final ProgressIndicator previous = ourIndicator.get();
    ourIndicator.set(indicator);
    if (indicator instanceof ProgressIndicatorBase) {
      ((ProgressIndicatorBase)indicator).start();
    }
    try {
      process.run();
    }
    finally {
      if (indicator instanceof ProgressIndicatorBase) {
        ((ProgressIndicatorBase)indicator).stop();
      }
      ourIndicator.set(previous);
    }
  }

  /**
   * Runs the process in place with a progress indicator; false when it was cancelled.
   */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    // This stub runs the process on the calling thread with no dialog, and it ignores title
    // display and canBeCanceled; the platform shows a modal progress window while the process
    // runs.
    ProgressIndicator indicator = new ProgressIndicatorBase();
    indicator.setText(title);
    try {
      runProcess(process, indicator);
    }
    catch (ProcessCanceledException e) {
      indicator.cancel();
    }
    return !indicator.isCanceled();
  }

  public void run(final Task task) {
    final ProgressIndicator indicator = new ProgressIndicatorBase();
    final Runnable process = new Runnable() {
      public void run() {
        runProcess(new Runnable() {
          public void run() {
            try {
              task.run(indicator);
            }
            catch (ProcessCanceledException e) {
              indicator.cancel();
            }
          }
        }, indicator);
      }
    };
    final Runnable finish = new Runnable() {
      public void run() {
        if (indicator.isCanceled()) {
          task.onCancel();
        }
        else {
          task.onSuccess();
        }
      }
    };
    if (task instanceof Task.Backgroundable) {
      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        public void run() {
          process.run();
          ApplicationManager.getApplication().invokeLater(finish);
        }
      });
    }
    else {
      // A task that is not Backgroundable runs, and then finishes with onSuccess or onCancel, on
      // the caller's thread in this stub; the platform shows a modal progress window for it.
      process.run();
      finish.run();
    }
  }
}
