/*
 * Holds one table column's metadata and writes it to, or rebuilds it from, a column XML element.
 * Every value except the primary and foreign flags is fixed at construction. Those two flags are
 * set afterwards, by the setters or directly in deserialize from the stored attributes. serialize
 * and deserialize use the same attribute names, so a column written by one comes back from the
 * other with the same values.
 */
package com.intellij.javaee.dataSource;

import com.intellij.persistence.database.DatabaseColumnInfo;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import java.io.IOException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The metadata of one column of a table.
 */
public class DatabaseTableFieldData implements DatabaseColumnInfo {
  /**
   * Back-reference to the owning table. deserialize receives it from its caller, and serialize
   * never writes it out.
   */
  private final DatabaseTableData myTable;
  private final String myName;
  private final String mySqlType;
  private final int myJdbcType;
  private final int myLength;
  private final int myPrecision;
  private final boolean myNullable;
  private final boolean myAutoIncrement;
  /**
   * These two flags are neither final nor constructor arguments, so they stay false until
   * something sets them.
   */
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

  /**
   * Both this method and isUpdatable report true whatever the column's metadata says.
   */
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

  void serialize(XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "column");
    serializer.attribute(null, "name", myName);
    // Unlike the other attributes, this one goes through the table's helper rather than straight
    // to the serializer.
    DatabaseTableData.attribute(serializer, "sql-type", mySqlType);
    serializer.attribute(null, "jdbc-type", String.valueOf(myJdbcType));
    serializer.attribute(null, "length", String.valueOf(myLength));
    serializer.attribute(null, "precision", String.valueOf(myPrecision));
    serializer.attribute(null, "nullable", String.valueOf(myNullable));
    serializer.attribute(null, "auto-increment", String.valueOf(myAutoIncrement));
    serializer.attribute(null, "primary", String.valueOf(myPrimary));
    serializer.attribute(null, "foreign", String.valueOf(myForeign));
    serializer.endTag(null, "column");
  }

  static DatabaseTableFieldData deserialize(DatabaseTableData table, HierarchicalStreamReader reader) {
    // Integer.parseInt throws NumberFormatException when a numeric attribute is missing or not a
    // number. Boolean.parseBoolean yields false for a missing value or for anything other than
    // "true" in any letter case, so "yes" becomes false.
    DatabaseTableFieldData column = new DatabaseTableFieldData(table, reader.getAttribute("name"), reader.getAttribute("sql-type"),
                                                               Integer.parseInt(reader.getAttribute("jdbc-type")),
                                                               Integer.parseInt(reader.getAttribute("length")),
                                                               Integer.parseInt(reader.getAttribute("precision")),
                                                               Boolean.parseBoolean(reader.getAttribute("nullable")),
                                                               Boolean.parseBoolean(reader.getAttribute("auto-increment")));
    // These flags are assigned to the fields directly after construction, since the constructor
    // has no parameters for them.
    column.myPrimary = Boolean.parseBoolean(reader.getAttribute("primary"));
    column.myForeign = Boolean.parseBoolean(reader.getAttribute("foreign"));
    return column;
  }

  /**
   * Returns only the name, without the table or the type.
   */
  public String toString() {
    return myName;
  }
}
