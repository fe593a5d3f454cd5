package com.intellij.javaee.dataSource;

import com.intellij.persistence.database.DatabaseColumnInfo;

/**
 * The metadata of one column of a table.
 */
public class DatabaseTableFieldData implements DatabaseColumnInfo {
  private final DatabaseTableData myTable;
  private final String myName;
  private final String mySqlType;
  private final int myJdbcType;
  private final int myLength;
  private final int myPrecision;
  private final boolean myNullable;
  private final boolean myAutoIncrement;
  private boolean myPrimary;
  private boolean myForeign;

  public DatabaseTableFieldData(DatabaseTableData table, String name, String sqlType, int jdbcType, int length, int precision,
                                boolean nullable, boolean autoIncrement) {
    myTable = table;
    myName = name;
    mySqlType = sqlType;
    myJdbcType = jdbcType;
    myLength = length;
    myPrecision = precision;
    myNullable = nullable;
    myAutoIncrement = autoIncrement;
  }

  public String getName() {
    return myName;
  }

  public DatabaseTableData getTable() {
    return myTable;
  }

  public String getSqlType() {
    return mySqlType;
  }

  public int getJdbcType() {
    return myJdbcType;
  }

  public boolean isPrimary() {
    return myPrimary;
  }

  public void setPrimary(boolean primary) {
    myPrimary = primary;
  }

  public boolean isForeign() {
    return myForeign;
  }

  public void setForeign(boolean foreign) {
    myForeign = foreign;
  }

  public boolean isNullable() {
    return myNullable;
  }

  public boolean isAutoIncrement() {
    return myAutoIncrement;
  }

  public boolean isInsertable() {
    return true;
  }

  public boolean isUpdatable() {
    return true;
  }

  public int getLength() {
    return myLength;
  }

  public int getPrecision() {
    return myPrecision;
  }

  public String toString() {
    return myName;
  }
}
