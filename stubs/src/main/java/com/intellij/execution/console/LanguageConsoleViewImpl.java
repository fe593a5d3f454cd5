// Stand-in for the IDE host platform: a console view around a LanguageConsoleImpl.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import javax.swing.JComponent;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.Disposable;

public class LanguageConsoleViewImpl implements ConsoleView, Disposable {
  public LanguageConsoleViewImpl(Project project, String title, Language language) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public LanguageConsoleImpl getConsole() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void print(String text, ConsoleViewContentType contentType) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public JComponent getComponent() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void attachToProcess(ProcessHandler processHandler) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void addMessageFilter(Filter filter) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void clear() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public JComponent getPreferredFocusableComponent() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void dispose() {
  }
}
