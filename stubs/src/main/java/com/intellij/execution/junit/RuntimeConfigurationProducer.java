// Stand-in for the IDE host platform: makes a run configuration from a place in the project (registered on the
// configurationProducer extension point); each request works on a copy of the registered producer.
package com.intellij.execution.junit;

import com.intellij.execution.Location;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

public abstract class RuntimeConfigurationProducer implements Comparable, Cloneable {
  public static final ExtensionPointName<RuntimeConfigurationProducer> RUNTIME_CONFIGURATION_PRODUCER =
    ExtensionPointName.create("com.intellij.configurationProducer");

  private final ConfigurationType myConfigurationType;
  private RunnerAndConfigurationSettings myConfiguration;

  protected RuntimeConfigurationProducer(ConfigurationType configurationType) {
    myConfigurationType = configurationType;
  }

  public ConfigurationFactory getConfigurationFactory() {
    return myConfigurationType.getConfigurationFactories()[0];
  }

  public ConfigurationType getConfigurationType() {
    return myConfigurationType;
  }

  public abstract PsiElement getSourceElement();

  protected abstract RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context);

  /**
   * A copy of this producer holding the configuration it made for the location, if any.
   */
  public RuntimeConfigurationProducer createProducer(Location location, ConfigurationContext context) {
    final RuntimeConfigurationProducer result;
    try {
      result = (RuntimeConfigurationProducer)clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
    result.myConfiguration = result.createConfigurationByElement(location, context);
    return result;
  }

  public RunnerAndConfigurationSettings getConfiguration() {
    return myConfiguration;
  }

  /**
   * One of the existing configurations that runs the same as the one made for the location, or
   * null.
   */
  protected RunnerAndConfigurationSettings findExistingByElement(Location location, RunnerAndConfigurationSettings[] existingConfigurations,
                                                                 ConfigurationContext context) {
    return null;
  }

  public RunnerAndConfigurationSettings findExistingConfiguration(Location location, ConfigurationContext context,
                                                                  RunnerAndConfigurationSettings[] existingConfigurations) {
    return findExistingByElement(location, existingConfigurations, context);
  }
}
