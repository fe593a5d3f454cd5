// Stand-in for the IDE host platform: a named group of parameters of a command line.
package com.intellij.execution.configurations;

public class ParamsGroup {
  private final String myId;
  private final ParametersList myParamList = new ParametersList();

  public ParamsGroup(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public void addParameter(String parameter) {
    myParamList.add(parameter);
  }

  public void addParameters(String... parameters) {
    myParamList.addAll(parameters);
  }

  public ParametersList getParametersList() {
    return myParamList;
  }
}
