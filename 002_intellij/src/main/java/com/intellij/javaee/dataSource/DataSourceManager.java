/*
 * Project-level registry of data sources that callers use to read, change and refresh the sources
 * and to subscribe to changes through DataSourceListener. getInstance returns the component
 * registered for DataSourceManagerEx, so both classes lead to one instance per project.
 */
package com.intellij.javaee.dataSource;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import java.util.List;
import org.jetbrains.annotations.Nullable;
import com.intellij.j2ee.openapi.ex.DataSourceManagerEx;

public abstract class DataSourceManager {
  public static DataSourceManager getInstance(Project project) {
    return DataSourceManagerEx.getInstanceEx(project);
  }

  public abstract List<DataSource> getDataSources();

  public abstract void addDataSource(DataSource source);

  @Nullable
  public abstract DataSource getDataSourceByName(String name);

  @Nullable
  public abstract DataSource getDataSourceByID(String uniqueId);

  public abstract void removeDataSource(DataSource dataSource);

  public abstract void updateDataSource(DataSource dataSource);

  public abstract void addDataSourceListener(DataSourceListener listener);

  public abstract void addDataSourceListener(DataSourceListener listener, Disposable parentDisposable);

  public abstract void removeDataSourceListener(DataSourceListener listener);

  public abstract void importAndRefreshDataSources(String[] names, DataSourceProvider provider, ServerInstance instance) throws Exception;

  public abstract void manageDatasources();

  public abstract long getModificationCount();
}
