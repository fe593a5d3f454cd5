/*
 * Creates a new data source with the given name for a project, or returns null.
 */
package com.intellij.javaee.dataSource;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public interface DataSourceProvider {
  @Nullable
  DataSource createNewDataInstance(Project project, String name);
}
