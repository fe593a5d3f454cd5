/*
 * Builds a two-column Swing form for a Ruby run configuration, one label and one field per row,
 * and copies the working directory and Ruby arguments between the form and a configuration.
 * Subclasses add their own rows through addField, usually from field initializers, and chain to
 * resetEditorFrom and applyEditorTo so that both the shared settings and their own move.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * The form of a Ruby run configuration: a labelled field for each setting its run reads, the
 * subclass's first, then the working directory and the Ruby arguments.
 */
public abstract class RubyRunConfigurationEditor<T extends AbstractRubyRunConfiguration> extends SettingsEditor<T> {
  /**
   * Zero rows and two columns make GridLayout add a row for every two components, so a label and
   * its field must always be added together, as addField does.
   */
  private final JPanel myPanel = new JPanel(new GridLayout(0, 2));
  private final JTextField myWorkingDirectory = new JTextField(30);
  private final JTextField myRubyArgs = new JTextField(30);

  protected <C extends JComponent> C addField(String key, C field) {
    myPanel.add(new JLabel(RBundle.message(key)));
    myPanel.add(field);
    return field;
  }

  protected JTextField addField(String key) {
    return addField(key, new JTextField(30));
  }

  /**
   * The combo box offers every TestType constant, in declaration order.
   */
  protected JComboBox addTestTypeField() {
    return addField("run.configuration.editor.test.type", new JComboBox(AbstractRubyRunConfiguration.TestType.values()));
  }

  protected void resetEditorFrom(T configuration) {
    myWorkingDirectory.setText(configuration.getWorkingDirectory());
    myRubyArgs.setText(configuration.getRubyArgs());
  }

  protected void applyEditorTo(T configuration) throws ConfigurationException {
    configuration.setWorkingDirectory(myWorkingDirectory.getText());
    configuration.setRubyArgs(myRubyArgs.getText());
  }

  @NotNull
  protected JComponent createEditor() {
    // Subclass rows are added while the subclass is constructed, and these shared rows only when
    // createEditor runs, so the shared rows come last.
    addField("run.configuration.editor.working.directory", myWorkingDirectory);
    addField("run.configuration.editor.ruby.args", myRubyArgs);
    return myPanel;
  }
}
