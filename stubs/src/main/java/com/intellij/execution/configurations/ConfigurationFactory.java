// Stand-in for the IDE host platform: makes the run configurations of a type: a new one is a renamed copy of the template.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(ConfigurationType type) {
    myType = type;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    final RunConfiguration configuration = template.clone();
    configuration.setName(name);
    return configuration;
  }

  public String getName() {
    return myType.getDisplayName();
  }

  public Icon getIcon() {
    return myType.getIcon();
  }

  public ConfigurationType getType() {
    return myType;
  }
}
