/*
 * Registers the database console as a run configuration type with a single factory. That factory's
 * template configuration is a ConsoleRunConfiguration with an empty name. getInstance looks up the
 * registered instance rather than creating one, and the fixed id string identifies the type.
 */
package com.intellij.persistence.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.DatabaseMessages;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;

/**
 * The Database console kind of run configuration.
 */
public class ConsoleRunConfigurationType implements ConfigurationType {
  /**
   * One factory per type instance, returned by every call to getConfigurationFactories.
   */
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    public RunConfiguration createTemplateConfiguration(Project project) {
      return new ConsoleRunConfiguration(project, this, "");
    }
  };

  public static ConsoleRunConfigurationType getInstance() {
    // Returns the instance the platform registered, so all callers share it.
    return ConfigurationTypeUtil.findConfigurationType(ConsoleRunConfigurationType.class);
  }

  public String getDisplayName() {
    return DatabaseMessages.message("console.run.configuration.type.name");
  }

  public String getConfigurationTypeDescription() {
    return DatabaseMessages.message("console.run.configuration.type.description");
  }

  public Icon getIcon() {
    return DatabaseIcons.CONSOLE_ICON;
  }

  @NotNull
  public String getId() {
    return "DatabaseConsole";
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    // Builds a new array on each call, always holding the same single factory.
    return new ConfigurationFactory[]{myFactory};
  }
}
