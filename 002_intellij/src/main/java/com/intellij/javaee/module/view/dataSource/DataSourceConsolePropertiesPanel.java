/*
 * Builds two labelled fields, SQL dialect and console run configuration, fills them on
 * construction and writes them back in saveData. The dialect comes from the temporary copy passed
 * in. The run configuration name is read from the data source manager for the original data
 * source. The browse button opens a chooser whose pick replaces the run configuration field's
 * text.
 */
package com.intellij.javaee.module.view.dataSource;

import com.intellij.j2ee.openapi.impl.DataSourceManagerImpl;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.run.ConsoleRunConfiguration;
import com.intellij.util.Processor;
import com.intellij.ui.FieldPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The Console tab of the data source properties: the SQL dialect of its consoles and the console run
 * configuration they use by default, chosen among the project's console configurations.
 */
public class DataSourceConsolePropertiesPanel {
  private final Project myProject;
  /**
   * Two rows stacked top to bottom, one row per field.
   */
  private final JPanel myPanel = new JPanel(new GridLayout(2, 1));
  private final FieldPanel myDialect = new FieldPanel();
  private final FieldPanel myRunConfiguration = new FieldPanel();

  public DataSourceConsolePropertiesPanel(Project project, LocalDataSource tempDataSource, LocalDataSource dataSource, Disposable parent) {
    myProject = project;
    myDialect.setLabelText("SQL dialect:");
    myDialect.setText(tempDataSource.getDefaultDialect());
    myDialect.createComponent();
    myRunConfiguration.setLabelText("Console run configuration:");
    myRunConfiguration.setText(getManager().getRunConfigurationName(dataSource));
    myRunConfiguration.setBrowseButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The current text is handed to the chooser, and the processor writes the chosen
        // configuration's name back into the field.
        ConsoleRunConfiguration.chooseConfigurationType(myProject, null, (Component)e.getSource(), myRunConfiguration.getText(),
                                                        new Processor<ConsoleRunConfiguration>() {
          public boolean process(ConsoleRunConfiguration configuration) {
            myRunConfiguration.setText(configuration.getName());
            return true;
          }
        });
      }
    });
    myRunConfiguration.createComponent();
    // This wrapper holds the grid at BorderLayout.NORTH, so the rows keep their preferred height.
    // It becomes myPanel's parent, which is what getComponent returns.
    JPanel fields = new JPanel(new BorderLayout());
    myPanel.add(myDialect);
    myPanel.add(myRunConfiguration);
    fields.add(myPanel, BorderLayout.NORTH);
  }

  private DataSourceManagerImpl getManager() {
    return (DataSourceManagerImpl)DataSourceManager.getInstance(myProject);
  }

  public JComponent getComponent() {
    return (JComponent)myPanel.getParent();
  }

  public void saveData(LocalDataSource dataSource) {
    // For both values, an empty field is saved as null rather than as an empty string.
    dataSource.setDefaultDialect(StringUtil.isEmpty(myDialect.getText()) ? null : myDialect.getText());
    getManager().setRunConfigurationName(dataSource, StringUtil.isEmpty(myRunConfiguration.getText()) ? null : myRunConfiguration.getText());
  }
}
