package com.intellij.javaee.module.view.dataSource;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import javax.swing.JComponent;

/**
 * The Console tab of the data source properties: the run configuration its consoles use.
 */
public class DataSourceConsolePropertiesPanel {
  public DataSourceConsolePropertiesPanel(Project project, LocalDataSource tempDataSource, LocalDataSource dataSource, Disposable parent) {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }

  public JComponent getComponent() {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }

  public void saveData(LocalDataSource dataSource) {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }
}
