/*
 * Receives a query's messages and errors. The Ex form also hands over the handler for tabular
 * results and a hook to bring the output forward. ConsoleOutputEx writes to a console view that
 * subclasses supply, and asks for it again on each call.
 */
package com.intellij.persistence.run;

import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a query's messages go.
 */
public interface OutputHandler {
  void print(String text);

  void error(@Nullable String message, @Nullable Throwable t);

  interface Ex extends OutputHandler {
    void forceSelect();

    @NotNull
    TabularDataHandler getTabularDataHandler();
  }

  /**
   * Messages printed to a console view, a line each; errors in the error colour, with the failure's stack trace when
   * there is no message.
   */
  abstract class ConsoleOutputEx implements Ex {
    @NotNull
    protected abstract ConsoleView getConsoleView();

    public void print(String text) {
      getConsoleView().print(text + "\n", ConsoleViewContentType.NORMAL_OUTPUT);
    }

    public void error(@Nullable String message, @Nullable Throwable t) {
      // Message and trace are printed independently: with both given the message line comes first,
      // then the trace; with neither nothing prints.
      if (message != null) {
        getConsoleView().print(message + "\n", ConsoleViewContentType.ERROR_OUTPUT);
      }
      if (t != null) {
        final StringWriter trace = new StringWriter();
        // The printed trace already ends in line breaks, so no newline is added.
        t.printStackTrace(new PrintWriter(trace));
        getConsoleView().print(trace.toString(), ConsoleViewContentType.ERROR_OUTPUT);
      }
    }

    public void scrollToEnd() {
      // Other console views are left as they are.
      if (getConsoleView() instanceof LanguageConsoleViewImpl) {
        ((LanguageConsoleViewImpl)getConsoleView()).scrollToEnd();
      }
    }
  }
}
