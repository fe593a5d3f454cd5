// Stand-in for the IDE host platform: finds a registered configuration type by its class.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

public class ConfigurationTypeUtil {
  public static final ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = ExtensionPointName.create("com.intellij.configurationType");

  private ConfigurationTypeUtil() {
  }

  public static <T extends ConfigurationType> T findConfigurationType(Class<T> configurationTypeClass) {
    for (ConfigurationType type : CONFIGURATION_TYPE_EP.getExtensions()) {
      if (configurationTypeClass.isInstance(type)) {
        return configurationTypeClass.cast(type);
      }
    }
    throw new IllegalArgumentException("No configuration type " + configurationTypeClass.getName() + " is registered");
  }
}
