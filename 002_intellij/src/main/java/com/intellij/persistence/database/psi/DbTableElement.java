/*
 * Declares a table element over table metadata: its schema parent, table type, columns, a lookup
 * of a column by name that may find none, and foreign keys.
 */
package com.intellij.persistence.database.psi;

import com.intellij.persistence.database.DatabaseForeignKeyInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public interface DbTableElement extends DbElement, DatabaseTableLongInfo {
  DbSchemaElement getDbParent();

  DbTableType getTableType();

  List<? extends DbColumnElement> getColumns();

  @Nullable
  DbColumnElement findColumn(String name);

  List<? extends DatabaseForeignKeyInfo> getForeignKeys();
}
