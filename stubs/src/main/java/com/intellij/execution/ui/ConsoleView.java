// Stand-in for the IDE host platform: a console that shows text, a process's output and the links its filters find.
package com.intellij.execution.ui;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import javax.swing.JComponent;

public interface ConsoleView extends ExecutionConsole {
  void print(String text, ConsoleViewContentType contentType);

  void attachToProcess(ProcessHandler processHandler);

  void addMessageFilter(Filter filter);

  void clear();

  /**
   * The component that takes the focus: the console itself.
   */
  default JComponent getPreferredFocusableComponent() {
    return getComponent();
  }
}
