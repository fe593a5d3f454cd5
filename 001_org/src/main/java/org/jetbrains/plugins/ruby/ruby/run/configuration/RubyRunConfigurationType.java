/*
 * Registers the Ruby script run configuration type with a single factory. The factory builds the
 * template configuration, letting applicable extensions adjust it. It also builds settings for a
 * given module, script path, arguments and environment. getInstance looks the type up through the
 * platform's registry instead of constructing one, so callers share the registered instance and
 * its factory.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RubyIcons;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;

/**
 * Ruby script run configurations: "ruby [ruby args] script [args]".
 */
public class RubyRunConfigurationType implements ConfigurationType {
  @NonNls private static final String ID = "RubyRunConfigurationType";

  /**
   * Created once per type instance, so getConfigurationFactories and getRubyScriptFactory always
   * return this same object.
   */
  private final RubyScriptFactory myFactory = new RubyScriptFactory(this);

  public static RubyRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(RubyRunConfigurationType.class);
  }

  public String getDisplayName() {
    return RBundle.message("run.configuration.ruby.script.name");
  }

  public String getConfigurationTypeDescription() {
    return RBundle.message("run.configuration.ruby.script.description");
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

  @NotNull
  public RubyScriptFactory getRubyScriptFactory() {
    return myFactory;
  }

  public static class RubyScriptFactory extends ConfigurationFactory {
    RubyScriptFactory(ConfigurationType type) {
      super(type);
    }

    public RunConfiguration createTemplateConfiguration(Project project) {
      // The template starts with an empty name and the empty script path and arguments that
      // RubyRunConfiguration gives new instances; extensions then put their defaults on it.
      final RubyRunConfiguration configuration = new RubyRunConfiguration(project, this, "");
      RubyRunConfigurationExtensionsManager.extendTemplateConfiguration(configuration);
      return configuration;
    }

    /**
     * A new configuration of the module that runs the script with the arguments and the extra
     * environment; not yet added to the run manager.
     */
    public RunnerAndConfigurationSettings createConfigurationSettings(@NotNull Module module, @NotNull String name, @NotNull String scriptPath,
                                                                     @NotNull String[] scriptArgs, @Nullable Map<String, String> envs) {
      // The cast on the next line holds because the run manager builds this configuration from
      // this factory, whose template is a RubyRunConfiguration.
      final RunnerAndConfigurationSettings settings = RunManager.getInstance(module.getProject()).createRunConfiguration(name, this);
      final RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
      configuration.setModule(module);
      configuration.setScriptPath(scriptPath);
      // Arguments are joined into one string, and any argument that is empty or contains white
      // space or a quote is quoted. For {"-v", "a b"}: "-v" is appended as is, "a b" contains a
      // space and is wrapped in quotes, and the result is -v "a b".
      configuration.setScriptArgs(RunConfigurationUtil.argsToString(scriptArgs));
      // A null map adds nothing; for a key already in getEnvs, putAll replaces its value with the
      // given one.
      if (envs != null) {
        configuration.getEnvs().putAll(envs);
      }
      return settings;
    }
  }
}
