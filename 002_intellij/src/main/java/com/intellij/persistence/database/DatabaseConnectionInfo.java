package com.intellij.persistence.database;

/**
 * How a data source connects: its driver, URL and user.
 */
public interface DatabaseConnectionInfo {
  String getDriverClass();

  String getUrl();

  String getUsername();
}
