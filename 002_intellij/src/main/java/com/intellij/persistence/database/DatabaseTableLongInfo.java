package com.intellij.persistence.database;

/**
 * A table's name with its catalog and schema.
 */
public interface DatabaseTableLongInfo {
  String getName();

  String getCatalog();

  String getSchema();
}
