/*
 * Registers the Rails server kind of run configuration with the platform, giving its name,
 * description, icon and id. It also supplies a single factory whose template configurations are
 * RailsServerRunConfiguration instances.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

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
 * Rails server run configurations.
 */
public class RailsServerRunConfigurationType implements ConfigurationType {
  /**
   * Returned by getId; the platform tells configuration types apart by it.
   */
  @NonNls private static final String ID = "RailsRunConfigurationType";

  /**
   * The template gets an empty name and is then passed to the registered extensions, so new
   * configurations start from the extended template.
   */
  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    public RunConfiguration createTemplateConfiguration(Project project) {
      final RailsServerRunConfiguration configuration = new RailsServerRunConfiguration(project, this, "");
      RubyRunConfigurationExtensionsManager.extendTemplateConfiguration(configuration);
      return configuration;
    }
  };

  /**
   * Returns the instance the platform registered rather than a new one, so callers share its
   * factory.
   */
  public static RailsServerRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(RailsServerRunConfigurationType.class);
  }

  public String getDisplayName() {
    return RBundle.message("rails.run.server.configuration.name");
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("rails.run.server.configuration.description");
  }

  public Icon getIcon() {
    return RubyIcons.RUBY_ICON;
  }

  public String getId() {
    return ID;
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{myFactory};
  }
}
