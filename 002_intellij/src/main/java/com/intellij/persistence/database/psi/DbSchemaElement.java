/*
 * Declares a schema element: its catalog parent and its tables.
 */
package com.intellij.persistence.database.psi;

import java.util.List;

public interface DbSchemaElement extends DbElement {
  DbCatalogElement getDbParent();

  List<DbTableElement> getTables();
}
