package com.intellij.persistence.database;

import org.jetbrains.annotations.Nullable;

/**
 * A key or index of a table and its columns.
 */
public interface DatabaseTableKeyInfo {
  String getName();

  String getTableName();

  String[] getColumnNames();

  DatabaseTableLongInfo getTable();

  boolean isUnique();

  int getColumnCount();

  @Nullable
  DatabaseColumnInfo getColumn(int index);
}
