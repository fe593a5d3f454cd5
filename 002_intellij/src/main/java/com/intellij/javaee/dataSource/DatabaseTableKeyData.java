/*
 * Holds a table key: its name, a unique flag and an ordered list of the owning table's column
 * objects. The XML stores only column names. readColumns turns each stored name back into a column
 * by asking the table, so the resulting list depends on what that lookup returns.
 */
package com.intellij.javaee.dataSource;

import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseTableKeyInfo;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlSerializer;

/**
 * A key or index of a table: its name, whether it is unique, and the table's own column objects it holds.
 */
public class DatabaseTableKeyData implements DatabaseTableKeyInfo {
  private final DatabaseTableData myTable;
  private final String myName;
  private final boolean myUnique;
  /**
   * Handed out live through getColumns and filled by readColumns. Its order follows the order of
   * the stored column-ref elements.
   */
  private final List<DatabaseTableFieldData> myColumns = new ArrayList<DatabaseTableFieldData>();

  public DatabaseTableKeyData(DatabaseTableData table, String name, boolean unique) {
    myTable = table;
    myName = name;
    myUnique = unique;
  }

  public String getName() {
    return myName;
  }

  public String getTableName() {
    return myTable.getName();
  }

  public DatabaseTableData getTable() {
    return myTable;
  }

  public boolean isUnique() {
    return myUnique;
  }

  public List<DatabaseTableFieldData> getColumns() {
    return myColumns;
  }

  public String[] getColumnNames() {
    String[] names = new String[myColumns.size()];
    for (int i = 0; i < names.length; i++) {
      names[i] = myColumns.get(i).getName();
    }
    return names;
  }

  public int getColumnCount() {
    return myColumns.size();
  }

  @Nullable
  public DatabaseColumnInfo getColumn(int index) {
    // Only the upper bound is checked. An index at or past the end yields null, while a negative
    // index reaches the list and throws.
    return index < myColumns.size() ? myColumns.get(index) : null;
  }

  void serialize(XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "key");
    serializer.attribute(null, "name", myName);
    serializer.attribute(null, "unique", String.valueOf(myUnique));
    serializeColumns(serializer);
    serializer.endTag(null, "key");
  }

  /**
   * Writes only each column's name, one column-ref element per column.
   */
  void serializeColumns(XmlSerializer serializer) throws IOException {
    for (DatabaseTableFieldData column : myColumns) {
      serializer.startTag(null, "column-ref");
      serializer.attribute(null, "name", column.getName());
      serializer.endTag(null, "column-ref");
    }
  }

  void readColumns(HierarchicalStreamReader reader) {
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      // Appends whatever the table returns for the name, so reading into the same key twice adds
      // the columns again.
      myColumns.add(myTable.findColumnByName(reader.getAttribute("name")));
      // This hook does nothing here. It runs while the reader still sits on the column-ref
      // element, before moveUp.
      readColumnRef(reader);
      reader.moveUp();
    }
  }

  void readColumnRef(HierarchicalStreamReader reader) {
  }

  public String toString() {
    return myName;
  }
}
