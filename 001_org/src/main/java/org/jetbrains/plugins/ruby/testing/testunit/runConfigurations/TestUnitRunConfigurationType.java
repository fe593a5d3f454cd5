/*
 * Registers the Test::Unit run configuration type: its id, display texts, icon and a single
 * factory. The factory's template configuration is a new RTestUnitRunConfiguration with an empty
 * name, passed through the extensions manager before it is returned. setDrbOptionIfServerIsRunning
 * looks through the project's run contents for the Spork server started for Test::Unit and turns
 * DRb on for the given configuration while that server's process has not terminated.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.spork.RunSporkServerScriptAction;
import org.jetbrains.plugins.ruby.ruby.RubyIcons;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Test::Unit run configurations.
 */
public class TestUnitRunConfigurationType implements ConfigurationType {
  /**
   * Returned by getId; stored configurations refer to the type by this id, so it must not change.
   */
  @NonNls private static final String ID = "TestUnitRunConfigurationType";

  private final ConfigurationFactory myFactory = new ConfigurationFactory(this) {
    public RunConfiguration createTemplateConfiguration(Project project) {
      final RTestUnitRunConfiguration configuration = new RTestUnitRunConfiguration(project, this, "");
      RubyRunConfigurationExtensionsManager.extendTemplateConfiguration(configuration);
      return configuration;
    }
  };

  public static TestUnitRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(TestUnitRunConfigurationType.class);
  }

  public String getDisplayName() {
    return RBundle.message("run.configuration.test.unit.name");
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("run.configuration.test.unit.description");
  }

  public Icon getIcon() {
    return RubyIcons.RUBY_ICON;
  }

  public String getId() {
    return ID;
  }

  public ConfigurationFactory[] getConfigurationFactories() {
    // A new array on each call, always holding the same factory instance.
    return new ConfigurationFactory[]{myFactory};
  }

  /**
   * Runs the tests through DRb when the project's Spork server for Test::Unit is running.
   */
  public static void setDrbOptionIfServerIsRunning(@NotNull Project project, @NotNull RTestUnitRunConfiguration configuration) {
    final String sporkServerName = RunSporkServerScriptAction.getDefaultSporkServerConfName(SupportedTestFramework.TEST_UNIT);
    for (RunContentDescriptor descriptor : ExecutionManager.getInstance(project).getContentManager().getAllDescriptors()) {
      // Servers are matched by display name only, a finished run with that name is skipped, and
      // DRb is never switched off here; with several live matches it is simply set again to the
      // same value.
      if (sporkServerName.equals(descriptor.getDisplayName()) && !descriptor.getProcessHandler().isProcessTerminated()) {
        configuration.setDrbEnabled(true);
      }
    }
  }
}
