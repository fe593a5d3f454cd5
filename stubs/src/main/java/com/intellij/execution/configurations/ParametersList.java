// Stand-in for the IDE host platform: splits a command line into arguments.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

public class ParametersList {
  private ParametersList() {
  }

  /**
   * White space separates arguments, except inside double quotes; the quotes are dropped, and a
   * backslash before a double quote makes it a plain one.
   */
  public static String[] parse(String parameters) {
    final List<String> result = new ArrayList<String>();
    final StringBuilder current = new StringBuilder();
    boolean inQuotes = false;
    boolean inArgument = false;
    for (int i = 0; i < parameters.length(); i++) {
      final char c = parameters.charAt(i);
      if (c == '\\' && i + 1 < parameters.length() && parameters.charAt(i + 1) == '"') {
        current.append('"');
        inArgument = true;
        i++;
      }
      else if (c == '"') {
        inQuotes = !inQuotes;
        inArgument = true;
      }
      else if (Character.isWhitespace(c) && !inQuotes) {
        if (inArgument) {
          result.add(current.toString());
          current.setLength(0);
          inArgument = false;
        }
      }
      else {
        current.append(c);
        inArgument = true;
      }
    }
    if (inArgument) {
      result.add(current.toString());
    }
    return result.toArray(new String[result.size()]);
  }
}
