// Stand-in for the IDE host platform: a settings page registered on com.intellij.projectConfigurable.
package com.intellij.openapi.options;

public class ConfigurableEP {
  public String instance;
}
