// Stand-in for the IDE host platform: the component that shows a run.
package com.intellij.execution.ui;

import javax.swing.JComponent;

public interface ExecutionConsole {
  JComponent getComponent();
}
