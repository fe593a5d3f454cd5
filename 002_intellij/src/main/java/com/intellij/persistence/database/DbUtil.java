package com.intellij.persistence.database;

import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbTableElement;
import gnu.trove.THashSet;
import java.util.Set;
import org.jetbrains.annotations.Nullable;
import com.intellij.lang.Language;
import com.intellij.javaee.dataSource.DatabaseTableData;

public class DbUtil {
  private DbUtil() {
  }

  /**
   * The names of the project's data sources, global ones included, in lower case.
   */
  public static Set<String> getExistingDataSourceNames(Project project) {
    Set<String> names = new THashSet<String>();
    for (DataSource dataSource : DataSourceManager.getInstance(project).getDataSources()) {
      names.add(dataSource.getName().toLowerCase());
    }
    return names;
  }

  public static String getQualifiedName(@Nullable DbElement element) {
    throw new UnsupportedOperationException("D5: the database model");
  }

  public static String getTableQualifiedName(DatabaseTableData table, boolean quote) {
    throw new UnsupportedOperationException("D5: the database model");
  }

  @Nullable
  public static DbElement findTable(DbDataSourceElement dataSource, String name, String schema, String catalog) {
    throw new UnsupportedOperationException("D5: the database model");
  }

  @Nullable
  public static DbElement findTable(DbDataSourceElement dataSource, DatabaseTableLongInfo table) {
    throw new UnsupportedOperationException("D5: the database model");
  }

  @Nullable
  public static DbElement findColumn(@Nullable DbTableElement table, String name) {
    throw new UnsupportedOperationException("D5: the database model");
  }

  public static Language guessSqlDialect(Project project, LocalDataSource dataSource) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
