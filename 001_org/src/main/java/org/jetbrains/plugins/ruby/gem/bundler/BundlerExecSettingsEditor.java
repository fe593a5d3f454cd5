/*
 * Uses one check box as the whole editor: reset copies the configuration's flag into it, and apply
 * stores a new BundleExecSettings built from its state.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.options.SettingsEditor;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * The "Bundler" tab of a run configuration: runs it with "bundle exec" or not.
 */
public class BundlerExecSettingsEditor<T extends AbstractRubyRunConfiguration> extends SettingsEditor<T> {
  private final JCheckBox myBundleExecCheckBox = new JCheckBox(RBundle.message("run.configuration.bundle.exec"));

  protected void resetEditorFrom(T configuration) {
    myBundleExecCheckBox.setSelected(BundleExecSettings.getFrom(configuration).isBundleExecEnabled);
  }

  protected void applyEditorTo(T configuration) {
    // A new settings object replaces the stored one rather than changing it, so an object taken
    // earlier through getFrom keeps its old flag.
    BundleExecSettings.putTo(configuration, BundleExecSettings.createSettings(myBundleExecCheckBox.isSelected()));
  }

  @NotNull
  protected JComponent createEditor() {
    return myBundleExecCheckBox;
  }
}
