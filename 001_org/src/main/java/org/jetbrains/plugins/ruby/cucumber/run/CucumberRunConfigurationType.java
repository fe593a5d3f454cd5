/*
 * Registers the Cucumber run configuration type: its id, display name, description and icon, and a
 * single factory whose template configurations are new CucumberRunConfigurations with an empty
 * name, passed through the extensions manager. getInstance looks up the registered instance rather
 * than creating one, so its factory is shared.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RubyIcons;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;

/**
 * Cucumber run configurations.
 */
public class CucumberRunConfigurationType implements ConfigurationType {
  @NonNls private static final String ID = "CucumberRunConfigurationType";

  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    public RunConfiguration createTemplateConfiguration(Project project) {
      // The template starts with an empty name and goes through extendTemplateConfiguration before
      // it is returned.
      final CucumberRunConfiguration configuration = new CucumberRunConfiguration(project, this, "");
      RubyRunConfigurationExtensionsManager.extendTemplateConfiguration(configuration);
      return configuration;
    }
  };

  public static CucumberRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(CucumberRunConfigurationType.class);
  }

  public String getDisplayName() {
    return RBundle.message("cucumber.run.configuration.name");
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("cucumber.run.configuration.description");
  }

  public Icon getIcon() {
    return RubyIcons.RUBY_ICON;
  }

  public String getId() {
    return ID;
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    // A new array on each call, always holding the one factory field, so every caller gets the
    // same factory instance.
    return new ConfigurationFactory[]{myFactory};
  }
}
