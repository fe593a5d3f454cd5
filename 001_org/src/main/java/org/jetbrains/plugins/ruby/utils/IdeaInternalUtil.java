package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ActionRunner;

import org.jetbrains.annotations.NotNull;

public class IdeaInternalUtil {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.utils.IdeaInternalUtil");

  private IdeaInternalUtil() {
  }

  /**
   * Runs the code in a write action; what it throws is logged.
   */
  public static void runInsideWriteAction(@NotNull ActionRunner.InterruptibleRunnable runnable) {
    try {
      ActionRunner.runInsideWriteAction(runnable);
    }
    catch (Exception e) {
      LOG.error(e);
    }
  }
}
