/*
 * Edits a console run configuration in a two-row form. The combo box is filled once, at
 * construction, with only the project's local data sources. resetEditorFrom selects the source
 * whose id matches the configuration's JDBC context. applyEditorTo writes the VM options back and,
 * when a source is chosen, a new JDBC context built on it.
 */
package com.intellij.persistence.run;

import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.console.JdbcConsoleContextProvider;
import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import org.jetbrains.annotations.NotNull;

/**
 * The settings page of a console run configuration: the VM options of its JVM and the data source of its console.
 */
public class ConsoleRunConfigurationEditor extends SettingsEditor<ConsoleRunConfiguration> {
  private final JTextField myVmParameters = new JTextField(30);
  /**
   * Holds only LocalDataSource items, which keeps the cast in applyEditorTo valid.
   */
  private final JComboBox myDataSource = new JComboBox();

  public ConsoleRunConfigurationEditor(ConsoleRunConfiguration configuration) {
    // Sources that are not local are skipped; sources added after construction do not appear in
    // this editor.
    for (DataSource dataSource : DataSourceManager.getInstance(configuration.getProject()).getDataSources()) {
      if (dataSource instanceof LocalDataSource) {
        myDataSource.addItem(dataSource);
      }
    }
  }

  protected void resetEditorFrom(ConsoleRunConfiguration configuration) {
    myVmParameters.setText(configuration.VM_PARAMETERS);
    final String id = JdbcConsoleContextProvider.getDataSourceId(configuration.getConsoleContext());
    for (int i = 0; i < myDataSource.getItemCount(); i++) {
      // The loop does not stop at a match, so if ids repeat the last matching item is selected;
      // with no match the selection stays as it was.
      if (((DataSource)myDataSource.getItemAt(i)).getUniqueId().equals(id)) {
        myDataSource.setSelectedIndex(i);
      }
    }
  }

  /**
   * The chosen data source gives the configuration a JDBC context on it; with none the context stays.
   */
  protected void applyEditorTo(ConsoleRunConfiguration configuration) {
    configuration.VM_PARAMETERS = myVmParameters.getText();
    // Null when the combo is empty or nothing is selected, in which case the existing context is
    // kept.
    final LocalDataSource dataSource = (LocalDataSource)myDataSource.getSelectedItem();
    if (dataSource != null) {
      configuration.setConsoleContext(JdbcConsoleContextProvider.createConsoleContext(dataSource));
    }
  }

  @NotNull
  protected JComponent createEditor() {
    // Lays out label and field in pairs: VM options on the first row, data source on the second.
    final JPanel panel = new JPanel(new GridLayout(2, 2));
    panel.add(new JLabel(DatabaseMessages.message("console.run.configuration.vm.options")));
    panel.add(myVmParameters);
    panel.add(new JLabel(DatabaseMessages.message("console.run.configuration.data.source")));
    panel.add(myDataSource);
    return panel;
  }
}
