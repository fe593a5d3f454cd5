package com.intellij.persistence.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;

/**
 * The Database console kind of run configuration.
 */
public class ConsoleRunConfigurationType implements ConfigurationType {
  public static ConsoleRunConfigurationType getInstance() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public String getDisplayName() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public String getConfigurationTypeDescription() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public Icon getIcon() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  @NotNull
  public String getId() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }
}
