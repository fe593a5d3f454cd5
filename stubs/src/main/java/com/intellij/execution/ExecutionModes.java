// Stand-in for the IDE host platform: the ways of waiting for a process.
package com.intellij.execution;

public class ExecutionModes {
  private ExecutionModes() {
  }

  /**
   * The caller's thread waits for the process.
   */
  public static class SameThreadMode extends ExecutionMode {
    public SameThreadMode(boolean cancelable, String title, int timeout) {
      super(cancelable, title, timeout);
    }

    public SameThreadMode(String title) {
      this(true, title, -1);
    }
  }
}
