// Stand-in for the IDE host platform: the ways of waiting for a process.
package com.intellij.execution;

import com.intellij.execution.process.ProcessListener;

import java.util.ArrayList;
import java.util.List;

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

  /**
   * The process is waited for in a background task; the listeners hear of it.
   */
  public static class BackGroundMode extends ExecutionMode {
    private final List<ProcessListener> myListeners = new ArrayList<ProcessListener>();

    public BackGroundMode(boolean cancelable, String title) {
      super(cancelable, title, -1);
    }

    public void addProcessListener(ProcessListener listener) {
      myListeners.add(listener);
    }

    public List<ProcessListener> getProcessListeners() {
      return myListeners;
    }
  }
}
