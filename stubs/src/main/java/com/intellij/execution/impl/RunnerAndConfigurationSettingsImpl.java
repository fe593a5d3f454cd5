// Stand-in for the IDE host platform: a run configuration with its temporary flag.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

/**
 * Holds only the configuration and its temporary flag, unlike the IDE's settings, which also keep
 * runner settings.
 */
public class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
  private final RunConfiguration myConfiguration;
  private boolean myTemporary;

  public RunnerAndConfigurationSettingsImpl(RunConfiguration configuration) {
    myConfiguration = configuration;
  }

  public RunConfiguration getConfiguration() {
    return myConfiguration;
  }

  public ConfigurationFactory getFactory() {
    return myConfiguration.getFactory();
  }

  public ConfigurationType getType() {
    return myConfiguration.getType();
  }

  public String getName() {
    return myConfiguration.getName();
  }

  public boolean isTemporary() {
    return myTemporary;
  }

  public void setTemporary(boolean temporary) {
    myTemporary = temporary;
  }

  public String toString() {
    return myConfiguration.toString();
  }
}
