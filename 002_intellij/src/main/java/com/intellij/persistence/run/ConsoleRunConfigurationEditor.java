package com.intellij.persistence.run;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.Comparing;
import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import org.jetbrains.annotations.NotNull;

/**
 * The settings page of a console run configuration: the VM options of its JVM and the kind of its context.
 */
public class ConsoleRunConfigurationEditor extends SettingsEditor<ConsoleRunConfiguration> {
  private final JTextField myVmParameters = new JTextField();
  private final JComboBox myContextProvider = new JComboBox();

  public ConsoleRunConfigurationEditor(ConsoleRunConfiguration configuration) {
    for (ConsoleContextProvider provider : ConsoleContextProvider.EP_NAME.getExtensions()) {
      myContextProvider.addItem(provider.getId());
    }
  }

  protected void resetEditorFrom(ConsoleRunConfiguration configuration) {
    myVmParameters.setText(configuration.VM_PARAMETERS);
    myContextProvider.setSelectedItem(configuration.CONTEXT_PROVIDER);
  }

  /**
   * A context of another kind replaces the configuration's; the same kind keeps it.
   */
  protected void applyEditorTo(ConsoleRunConfiguration configuration) {
    configuration.VM_PARAMETERS = myVmParameters.getText();
    final Object id = myContextProvider.getSelectedItem();
    if (Comparing.equal(id, configuration.CONTEXT_PROVIDER)) return;
    for (ConsoleContextProvider provider : ConsoleContextProvider.EP_NAME.getExtensions()) {
      if (provider.getId().equals(id)) {
        configuration.setConsoleContext(provider.createConsoleContext());
      }
    }
  }

  @NotNull
  protected JComponent createEditor() {
    final JPanel panel = new JPanel(new GridLayout(2, 2));
    panel.add(new JLabel("VM options:"));
    panel.add(myVmParameters);
    panel.add(new JLabel("Context:"));
    panel.add(myContextProvider);
    return panel;
  }
}
