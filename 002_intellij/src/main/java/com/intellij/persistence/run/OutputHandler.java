package com.intellij.persistence.run;

import com.intellij.execution.ui.ConsoleView;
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
   * Messages printed to a console view.
   */
  abstract class ConsoleOutputEx implements Ex {
    @NotNull
    protected abstract ConsoleView getConsoleView();

    public void print(String text) {
      throw new UnsupportedOperationException("D9: the JDBC console");
    }

    public void error(@Nullable String message, @Nullable Throwable t) {
      throw new UnsupportedOperationException("D9: the JDBC console");
    }

    public void scrollToEnd() {
      throw new UnsupportedOperationException("D9: the JDBC console");
    }
  }
}
