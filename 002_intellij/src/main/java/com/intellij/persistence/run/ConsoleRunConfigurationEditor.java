package com.intellij.persistence.run;

import com.intellij.openapi.options.SettingsEditor;
import javax.swing.JComponent;
import org.jetbrains.annotations.NotNull;

/**
 * The settings page of a console run configuration.
 */
public class ConsoleRunConfigurationEditor extends SettingsEditor<ConsoleRunConfiguration> {
  public ConsoleRunConfigurationEditor(ConsoleRunConfiguration configuration) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  protected void resetEditorFrom(ConsoleRunConfiguration configuration) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  protected void applyEditorTo(ConsoleRunConfiguration configuration) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  @NotNull
  protected JComponent createEditor() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }
}
