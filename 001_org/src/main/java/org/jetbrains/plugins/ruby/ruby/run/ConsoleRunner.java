package org.jetbrains.plugins.ruby.ruby.run;

/**
 * Runs a Ruby process whose output is shown in a console.
 */
public class ConsoleRunner {
  private ConsoleRunner() {
  }

  public enum ProcessLaunchMode {
    /**
     * The process runs as a background task with a progress indicator.
     */
    BACKGROUND_TASK_WITH_PROGRESS
  }
}
