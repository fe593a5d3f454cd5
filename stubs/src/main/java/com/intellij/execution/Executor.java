// Stand-in for the IDE host platform: a way to execute a run configuration (the host has only "Run").
package com.intellij.execution;

import javax.swing.Icon;

public abstract class Executor {
  public abstract String getId();

  public abstract String getActionName();

  public Icon getIcon() {
    return null;
  }
}
