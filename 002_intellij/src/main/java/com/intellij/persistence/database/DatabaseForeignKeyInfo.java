package com.intellij.persistence.database;

import org.jetbrains.annotations.Nullable;

/**
 * A foreign key: the table and columns it refers to.
 */
public interface DatabaseForeignKeyInfo extends DatabaseTableKeyInfo {
  String getRefTableName();

  String[] getRefColumnNames();

  DatabaseTableLongInfo getRefTable();

  @Nullable
  DatabaseColumnInfo getRefColumn(int index);
}
