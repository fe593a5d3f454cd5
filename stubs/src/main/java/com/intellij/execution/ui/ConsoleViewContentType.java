// Stand-in for the IDE host platform: the kind of a console's text (normal, error, system, user input).
package com.intellij.execution.ui;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.util.Key;

public class ConsoleViewContentType {
  /**
   * These types carry no text attributes in this stub, so getAttributes gives null for them, while
   * the platform's types take their colors from the editor scheme.
   */
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT");

  private static final Map<Key, ConsoleViewContentType> ourRegistered = new ConcurrentHashMap<Key, ConsoleViewContentType>();

  private final String myName;
  private final TextAttributes myAttributes;

  public ConsoleViewContentType(String name) {
    this(name, null);
  }

  public ConsoleViewContentType(String name, @Nullable TextAttributes attributes) {
    myName = name;
    myAttributes = attributes;
  }

  /**
   * The type that output of that kind is printed with from now on.
   */
  public static void registerNewConsoleViewType(Key key, ConsoleViewContentType type) {
    ourRegistered.put(key, type);
  }

  @Nullable
  public TextAttributes getAttributes() {
    return myAttributes;
  }

  public static ConsoleViewContentType getConsoleViewType(Key processOutputType) {
    if (ourRegistered.containsKey(processOutputType)) {
      return ourRegistered.get(processOutputType);
    }
    if (processOutputType == ProcessOutputTypes.STDERR) {
      return ERROR_OUTPUT;
    }
    return processOutputType == ProcessOutputTypes.SYSTEM ? SYSTEM_OUTPUT : NORMAL_OUTPUT;
  }

  public String toString() {
    return myName;
  }
}
