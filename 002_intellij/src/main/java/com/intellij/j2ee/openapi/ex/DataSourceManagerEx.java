/*
 * Resolves the project's data source manager as the project component registered for
 * DataSourceManagerEx; getInstance and getInstanceEx return the same object.
 */
package com.intellij.j2ee.openapi.ex;

import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.openapi.project.Project;

public abstract class DataSourceManagerEx extends DataSourceManager {
  public static DataSourceManagerEx getInstance(Project project) {
    return getInstanceEx(project);
  }

  public static DataSourceManagerEx getInstanceEx(Project project) {
    return project.getComponent(DataSourceManagerEx.class);
  }
}
