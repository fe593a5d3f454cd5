// Stand-in for the IDE host platform: runs code that may throw, in a write action.
package com.intellij.util;

import com.intellij.openapi.application.ApplicationManager;

public class ActionRunner {
  private ActionRunner() {
  }

  public interface InterruptibleRunnable {
    void run() throws Exception;
  }

  public static void runInsideWriteAction(final InterruptibleRunnable runnable) throws Exception {
    final Exception[] exception = new Exception[1];
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        try {
          runnable.run();
        }
        catch (Exception e) {
          exception[0] = e;
        }
      }
    });
    if (exception[0] != null) {
      throw exception[0];
    }
  }
}
