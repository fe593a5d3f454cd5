/*
 * Passes run-configuration events to each extension registered on the EP_NAME extension point.
 * Each call filters the extensions through isApplicableFor, and validation, command-line patching
 * and process attachment also require isEnabledFor. writeExternal and readExternal work as a pair:
 * each applicable extension writes into its own EXTENSION child tagged with its serialization id,
 * and reading hands each such child to the extension whose id matches. Extensions are fetched from
 * the extension point anew on every call and run in the order it returns them.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.options.SettingsEditorGroup;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Calls the Ruby run configuration extensions that apply to a configuration.
 */
public class RubyRunConfigurationExtensionsManager {
  public static final ExtensionPointName<RubyRunConfigurationExtension> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.runConfigurationExtension");
  /**
   * These attribute names are stored in saved configurations, so renaming either leaves children
   * written earlier unmatched by readExternal.
   */
  @NonNls private static final String EXT_ID_ATTR = "ID";
  @NonNls private static final String EXTENSION_ROOT_ATTR = "EXTENSION";
  private static final RubyRunConfigurationExtensionsManager INSTANCE = new RubyRunConfigurationExtensionsManager();

  public static RubyRunConfigurationExtensionsManager getInstance() {
    return INSTANCE;
  }

  public void readExternal(@NotNull AbstractRubyRunConfiguration configuration, @NotNull Element parentNode) throws InvalidDataException {
    // The loop takes untyped children, so each one is cast to Element. isApplicableFor is not
    // checked here, so any extension whose id matches reads its element. A child with no ID
    // attribute gives null, which equals no id, so it is skipped.
    for (Object o : parentNode.getChildren(EXTENSION_ROOT_ATTR)) {
      final Element element = (Element)o;
      for (RubyRunConfigurationExtension extension : EP_NAME.getExtensions()) {
        if (extension.getSerializationId().equals(element.getAttributeValue(EXT_ID_ATTR))) {
          extension.readExternal(configuration, element);
        }
      }
    }
  }

  public void writeExternal(@NotNull AbstractRubyRunConfiguration configuration, @NotNull Element parentNode) throws WriteExternalException {
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensions()) {
      if (extension.isApplicableFor(configuration)) {
        // isEnabledFor is not checked, so an extension that is applicable but switched off still
        // saves its settings.
        final Element element = new Element(EXTENSION_ROOT_ATTR).setAttribute(EXT_ID_ATTR, extension.getSerializationId());
        extension.writeExternal(configuration, element);
        parentNode.addContent(element);
      }
    }
  }

  /**
   * The first extension that throws stops the loop, so later extensions are not validated.
   */
  public void validateConfiguration(@NotNull AbstractRubyRunConfiguration configuration, boolean isExecution) throws Exception {
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensions()) {
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration)) {
        extension.validateConfiguration(configuration, isExecution);
      }
    }
  }

  /**
   * Every extension patches the same command line in turn, so each one sees the changes made by
   * those before it.
   */
  public void patchCommandLine(@NotNull AbstractRubyRunConfiguration configuration, @NotNull GeneralCommandLine cmdLine,
                               @NotNull AbstractRubyRunConfiguration.RunnerType runnerType) throws ExecutionException {
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensions()) {
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration)) {
        extension.patchCommandLine(configuration, cmdLine, runnerType);
      }
    }
  }

  public void attachExtensionsToProcess(@NotNull AbstractRubyRunConfiguration configuration, @NotNull OSProcessHandler handler,
                                        @NotNull AbstractRubyRunConfiguration.RunnerType runnerType) {
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensions()) {
      if (extension.isApplicableFor(configuration) && extension.isEnabledFor(configuration)) {
        extension.attachToProcess(configuration, handler, runnerType);
      }
    }
  }

  /**
   * Only applicability is checked, so an extension also extends configurations for which it is
   * disabled.
   */
  public static void extendCreatedConfiguration(@NotNull AbstractRubyRunConfiguration configuration, @NotNull Location location) {
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensions()) {
      if (extension.isApplicableFor(configuration)) {
        extension.extendCreatedConfiguration(configuration, location);
      }
    }
  }

  /**
   * The configuration's own editor in a tab, then the tab of each extension that applies to it.
   */
  @SuppressWarnings("unchecked")
  public static <T extends AbstractRubyRunConfiguration> SettingsEditor<T> createEditor(@NotNull T configuration, @NotNull SettingsEditor<T> editor) {
    final SettingsEditorGroup<T> group = new SettingsEditorGroup<T>();
    group.addEditor(RBundle.message("run.configuration.editor.title"), editor);
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensions()) {
      if (extension.isApplicableFor(configuration)) {
        // The configuration is cast to the raw type to fit the extension's createEditor signature,
        // whose generic bound differs from T. The unchecked result is accepted under the method's
        // warning suppression.
        group.addEditor(extension.getEditorTitle(), extension.createEditor((AbstractRubyRunConfiguration)configuration));
      }
    }
    return group;
  }

  public static void extendTemplateConfiguration(@NotNull AbstractRubyRunConfiguration configuration) {
    for (RubyRunConfigurationExtension extension : EP_NAME.getExtensions()) {
      if (extension.isApplicableFor(configuration)) {
        extension.extendTemplateConfiguration(configuration);
      }
    }
  }
}
