/*
 * Declares a data source element: its catalogs, schemas and tables, its underlying DataSourceInfo,
 * optional connection info, a table lookup by name, schema and catalog, and clearing of its
 * caches.
 */
package com.intellij.persistence.database.psi;

import com.intellij.persistence.database.DataSourceInfo;
import com.intellij.persistence.database.DatabaseConnectionInfo;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DbDataSourceElement extends DbElement, DataSourceInfo {
  /**
   * A shared zero-length array for returning no data sources.
   */
  DbDataSourceElement[] EMPTY_ARRAY = new DbDataSourceElement[0];

  @NotNull
  List<DbCatalogElement> getCatalogs();

  @NotNull
  DbSchemaElement[] getSchemas();

  @NotNull
  DbTableElement[] getMyTables();

  DataSourceInfo getDelegate();

  @Nullable
  DatabaseConnectionInfo getConnectionInfo();

  DbTableElement findTable(String name, String schema, String catalog);

  void clearCaches();
}
