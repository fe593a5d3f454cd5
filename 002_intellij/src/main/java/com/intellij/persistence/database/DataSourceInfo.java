package com.intellij.persistence.database;

/**
 * What the database model reads from a data source.
 */
public interface DataSourceInfo {
  String getName();

  String getUniqueId();

  String getDatabaseProductName();

  String getDatabaseProductVersion();

  DatabaseTableLongInfo[] getMyTables();
}
