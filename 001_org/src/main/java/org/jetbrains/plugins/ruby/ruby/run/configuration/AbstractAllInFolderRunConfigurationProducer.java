/*
 * Finds a configuration to reuse for a directory. Subclasses name their configuration class and
 * say how to read a folder path from its parameters. findExistingByElement compares a directory
 * location against existing settings by class, by ALL_IN_FOLDER test type and by folder path.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;

/**
 * Makes a configuration that runs all tests in a selected folder; an existing configuration of the
 * same class on the same folder is reused.
 */
public abstract class AbstractAllInFolderRunConfigurationProducer extends RuntimeConfigurationProducer {
  protected AbstractAllInFolderRunConfigurationProducer(ConfigurationType configurationType) {
    super(configurationType);
  }

  @NotNull
  protected abstract Class<? extends AbstractRubyRunConfiguration> getRunConfigurationClass();

  protected abstract String getFolderPath(AbstractRubyTestsRunConfigurationParams currentParams);

  @Override
  protected RunnerAndConfigurationSettings findExistingByElement(Location location, RunnerAndConfigurationSettings[] existingConfigurations,
                                                                 ConfigurationContext context) {
    // A location on anything other than a directory never matches an existing configuration.
    if (!(location.getPsiElement() instanceof PsiDirectory)) {
      return null;
    }
    final String folderPath = ((PsiDirectory)location.getPsiElement()).getVirtualFile().getPath();
    for (RunnerAndConfigurationSettings settings : existingConfigurations) {
      final RunConfiguration configuration = settings.getConfiguration();
      // The casts run only after isInstance passes, so the configuration class must implement
      // AbstractRubyTestsRunConfigurationParams; Comparing.equal treats two null paths as equal.
      if (getRunConfigurationClass().isInstance(configuration)
          && ((AbstractRubyTestsRunConfigurationParams)configuration).getTestType() == AbstractRubyRunConfiguration.TestType.ALL_IN_FOLDER
          && Comparing.equal(folderPath, getFolderPath((AbstractRubyTestsRunConfigurationParams)configuration))) {
        // Settings are checked in array order, and the first match is returned.
        return settings;
      }
    }
    return null;
  }
}
