// Stand-in for the IDE host platform: the parameters of a command line: plain ones, then named groups; splits a command
// line into arguments.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<String>();
  private final List<ParamsGroup> myGroups = new ArrayList<ParamsGroup>();

  public void add(String parameter) {
    myParameters.add(parameter);
  }

  public void addAll(String... parameters) {
    for (String parameter : parameters) {
      add(parameter);
    }
  }

  public void addAll(List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public void addParametersString(String parameters) {
    if (parameters != null) {
      addAll(parse(parameters));
    }
  }

  public ParamsGroup addParamsGroup(String groupId) {
    final ParamsGroup group = new ParamsGroup(groupId);
    myGroups.add(group);
    return group;
  }

  public ParamsGroup getParamsGroup(String groupId) {
    for (ParamsGroup group : myGroups) {
      if (group.getId().equals(groupId)) {
        return group;
      }
    }
    return null;
  }

  /**
   * The plain parameters, then those of each group in the order the groups were added.
   */
  public List<String> getList() {
    final List<String> result = new ArrayList<String>(myParameters);
    for (ParamsGroup group : myGroups) {
      result.addAll(group.getParametersList().getList());
    }
    return result;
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
