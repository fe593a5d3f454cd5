// Stand-in for the IDE host platform: the kind of a console's text (normal, error, system, user input).
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

public class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT");

  private final String myName;

  public ConsoleViewContentType(String name) {
    myName = name;
  }

  public static ConsoleViewContentType getConsoleViewType(Key processOutputType) {
    if (processOutputType == ProcessOutputTypes.STDERR) {
      return ERROR_OUTPUT;
    }
    return processOutputType == ProcessOutputTypes.SYSTEM ? SYSTEM_OUTPUT : NORMAL_OUTPUT;
  }

  public String toString() {
    return myName;
  }
}
