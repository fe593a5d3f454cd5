/*
 * Declares the read-only metadata a column offers: name, owning table, SQL and JDBC types, key and
 * nullability flags, insert and update permissions, length and precision.
 */
package com.intellij.persistence.database;

/**
 * A column's metadata.
 */
public interface DatabaseColumnInfo {
  String getName();

  DatabaseTableLongInfo getTable();

  String getSqlType();

  int getJdbcType();

  boolean isPrimary();

  boolean isForeign();

  boolean isNullable();

  boolean isAutoIncrement();

  boolean isInsertable();

  boolean isUpdatable();

  int getLength();

  int getPrecision();
}
