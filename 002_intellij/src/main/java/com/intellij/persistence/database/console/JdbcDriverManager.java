package com.intellij.persistence.database.console;

import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.persistence.run.ConsoleRunConfiguration;
import java.sql.Driver;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/**
 * The JDBC drivers running in the JVMs of console run configurations, per data source.
 */
public class JdbcDriverManager {
  public static JdbcDriverManager getDriverManager(Project project) {
    return ServiceManager.getService(project, JdbcDriverManager.class);
  }

  public Driver getDriver(LocalDataSource dataSource, @Nullable ConsoleRunConfiguration configuration) throws Exception {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public List<ConsoleRunConfiguration> getActiveConfigurations(LocalDataSource dataSource) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public void releaseDriver(LocalDataSource dataSource, ConsoleRunConfiguration configuration) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public void addModificationTrackerListener(ModificationTrackerListener<JdbcDriverManager> listener, Disposable parent) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }
}
