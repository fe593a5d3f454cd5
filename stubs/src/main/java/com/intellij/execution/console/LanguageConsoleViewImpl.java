// Stand-in for the IDE host platform: a console view around a LanguageConsoleImpl: what it prints goes to the console's
// output.
package com.intellij.execution.console;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import javax.swing.JComponent;

public class LanguageConsoleViewImpl implements ConsoleView, Disposable {
  private final LanguageConsoleImpl myConsole;

  public LanguageConsoleViewImpl(Project project, String title, Language language) {
    this(project, new LanguageConsoleImpl(project, title, language));
  }

  protected LanguageConsoleViewImpl(Project project, LanguageConsoleImpl console) {
    myConsole = console;
    Disposer.register(this, myConsole);
  }

  public LanguageConsoleImpl getConsole() {
    return myConsole;
  }

  public void print(String text, ConsoleViewContentType contentType) {
    myConsole.getHistoryConsole().print(text, contentType);
  }

  /**
   * The output's text.
   */
  public String getText() {
    return myConsole.getHistoryConsole().getText();
  }

  public JComponent getComponent() {
    return myConsole.getComponent();
  }

  public void attachToProcess(ProcessHandler processHandler) {
    myConsole.getHistoryConsole().attachToProcess(processHandler);
  }

  public void addMessageFilter(Filter filter) {
    myConsole.getHistoryConsole().addMessageFilter(filter);
  }

  public void clear() {
    myConsole.getHistoryConsole().clear();
  }

  /**
   * Scrolls the output to its end.
   */
  public void scrollToEnd() {
    myConsole.getHistoryConsole().scrollToEnd();
  }

  public JComponent getPreferredFocusableComponent() {
    return myConsole.getConsoleEditor().getContentComponent();
  }

  public void dispose() {
  }
}
