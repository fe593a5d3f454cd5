// Stand-in for the IDE host platform: the run configurations of a project (a project service).
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.List;

public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return ServiceManager.getService(project, RunManager.class);
  }

  /**
   * A new configuration from the factory's template, not yet added.
   */
  public abstract RunnerAndConfigurationSettings createRunConfiguration(String name, ConfigurationFactory factory);

  public abstract RunnerAndConfigurationSettings[] getConfigurationSettings(ConfigurationType type);

  public abstract List<RunnerAndConfigurationSettings> getAllSettings();

  public abstract void setTemporaryConfiguration(RunnerAndConfigurationSettings settings);
}
