/*
 * Declares a catalog element: its data source parent and its schemas.
 */
package com.intellij.persistence.database.psi;

import java.util.List;

public interface DbCatalogElement extends DbElement {
  DbDataSourceElement getDbParent();

  List<DbSchemaElement> getSchemas();
}
