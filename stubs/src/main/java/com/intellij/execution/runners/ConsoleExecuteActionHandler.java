// Stand-in for the IDE host platform: Enter in a console: the input line goes to the history and, with a line end, to
// the process's input.
package com.intellij.execution.runners;

import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class ConsoleExecuteActionHandler {
  private final ProcessHandler myProcessHandler;

  /**
   * preserveMarkup is ignored in this stub, while the platform's handler uses it when the input
   * line goes to the history.
   */
  public ConsoleExecuteActionHandler(ProcessHandler processHandler, boolean preserveMarkup) {
    myProcessHandler = processHandler;
  }

  public void runExecuteAction(@NotNull LanguageConsoleImpl console) {
    final String text = console.getEditorDocument().getText();
    console.addCurrentToHistory(new TextRange(0, text.length()), true, false);
    processLine(text);
  }

  public void processLine(String line) {
    final Charset charset = myProcessHandler instanceof OSProcessHandler ? ((OSProcessHandler)myProcessHandler).getCharset()
                                                                         : Charset.defaultCharset();
    final OutputStream input = myProcessHandler.getProcessInput();
    try {
      input.write((line + "\n").getBytes(charset));
      input.flush();
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot send the input to the process", e);
    }
  }
}
