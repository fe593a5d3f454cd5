package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Extends Ruby run configurations (registered on the runConfigurationExtension extension point):
 * its own settings, saved in a child element named by its serialization id and edited in a tab of
 * their own, and its part of the command line and of the process.
 */
public abstract class RubyRunConfigurationExtension {
  @NotNull
  protected abstract String getSerializationId();

  protected abstract void readExternal(@NotNull AbstractRubyRunConfiguration configuration, @NotNull Element element)
    throws InvalidDataException;

  protected abstract void writeExternal(@NotNull AbstractRubyRunConfiguration configuration, @NotNull Element element)
    throws WriteExternalException;

  protected abstract <T extends AbstractRubyRunConfiguration<AbstractRubyRunConfiguration>> SettingsEditor<T> createEditor(@NotNull AbstractRubyRunConfiguration<T> configuration);

  /**
   * The title of the tab that shows the editor.
   */
  protected abstract String getEditorTitle();

  protected abstract boolean isApplicableFor(@NotNull AbstractRubyRunConfiguration configuration);

  protected abstract boolean isEnabledFor(@NotNull AbstractRubyRunConfiguration configuration);

  protected abstract void patchCommandLine(@NotNull AbstractRubyRunConfiguration configuration, @NotNull GeneralCommandLine cmdLine,
                                           @NotNull AbstractRubyRunConfiguration.RunnerType runnerType);

  protected abstract <T extends AbstractRubyRunConfiguration> void validateConfiguration(@NotNull AbstractRubyRunConfiguration<T> configuration,
                                                                                         boolean isExecution) throws Exception;

  protected abstract <T extends AbstractRubyRunConfiguration> void extendCreatedConfiguration(@NotNull AbstractRubyRunConfiguration<T> configuration,
                                                                                              @NotNull Location location);

  protected abstract <T extends AbstractRubyRunConfiguration> void extendTemplateConfiguration(@NotNull AbstractRubyRunConfiguration<T> configuration);

  protected abstract void attachToProcess(@NotNull AbstractRubyRunConfiguration configuration, @NotNull OSProcessHandler handler,
                                          @NotNull AbstractRubyRunConfiguration.RunnerType runnerType);
}
