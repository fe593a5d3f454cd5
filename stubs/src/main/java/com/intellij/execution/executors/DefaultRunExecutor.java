// Stand-in for the IDE host platform: the "Run" executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

/**
 * In this stub the instance is a fixed singleton made here; the platform instead looks the "Run"
 * executor up among its registered executors.
 */
public class DefaultRunExecutor extends Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor INSTANCE = new DefaultRunExecutor();

  public static Executor getRunExecutorInstance() {
    return INSTANCE;
  }

  public String getId() {
    return EXECUTOR_ID;
  }

  public String getActionName() {
    return "Run";
  }
}
