package com.intellij.persistence.database.psi;

/**
 * The kind of a table, as the JDBC metadata names it.
 */
public class DbTableType {
  private final String myTitle;

  public DbTableType(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
