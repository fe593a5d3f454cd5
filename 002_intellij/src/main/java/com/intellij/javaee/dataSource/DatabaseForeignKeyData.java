/*
 * A foreign key keeps its own columns in the DatabaseTableKeyData base and the referenced column
 * names in a parallel list, where index i of one matches index i of the other. The referenced
 * table is looked up on each call among the owning table's data source tables by name, schema and
 * catalog, and referenced columns are then found by name in it. serialize writes one column-ref
 * element per pair, and readColumnRef appends the ref name when reading back.
 */
package com.intellij.javaee.dataSource;

import com.intellij.openapi.util.Comparing;
import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseForeignKeyInfo;
import com.intellij.util.ArrayUtil;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlSerializer;

/**
 * A foreign key of a table: its columns, and the table and columns they refer to.
 */
public class DatabaseForeignKeyData extends DatabaseTableKeyData implements DatabaseForeignKeyInfo {
  /**
   * The referenced catalog and schema may be null; serialize then omits their attributes and
   * getRefTable compares them null-safely.
   */
  private final String myRefCatalog;
  private final String myRefSchema;
  private final String myRefTableName;
  private final List<String> myRefColumnNames = new ArrayList<String>();

  public DatabaseForeignKeyData(DatabaseTableData table, String name, String refCatalog, String refSchema, String refTableName) {
    super(table, name, false);
    myRefCatalog = refCatalog;
    myRefSchema = refSchema;
    myRefTableName = refTableName;
  }

  public String getRefTableName() {
    return myRefTableName;
  }

  /**
   * Package-private and mutable: DatabaseTableData.addForeignKeyColumn appends here in the same
   * step as it adds the local column, keeping both lists the same length.
   */
  List<String> getRefColumnNameList() {
    return myRefColumnNames;
  }

  public String[] getRefColumnNames() {
    return ArrayUtil.toStringArray(myRefColumnNames);
  }

  /**
   * The referred table among the data source's tables, or null when it is not loaded.
   */
  @Nullable
  public DatabaseTableData getRefTable() {
    // A linear scan on every call; the table name must match exactly, while schema and catalog use
    // null-safe equality, so null matches null.
    for (DatabaseTableData table : getTable().getDataSource().getTables()) {
      if (table.getName().equals(myRefTableName) && Comparing.equal(table.getSchema(), myRefSchema) &&
          Comparing.equal(table.getCatalog(), myRefCatalog)) {
        return table;
      }
    }
    return null;
  }

  @Nullable
  public DatabaseColumnInfo getRefColumn(int index) {
    DatabaseTableData refTable = getRefTable();
    // An index past the referenced names gives null instead of an exception; the column itself is
    // matched without regard to case by findColumnByName.
    return refTable == null || index >= myRefColumnNames.size() ? null : refTable.findColumnByName(myRefColumnNames.get(index));
  }

  void serialize(XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "foreign-key");
    serializer.attribute(null, "name", getName());
    DatabaseTableData.attribute(serializer, "ref-catalog", myRefCatalog);
    DatabaseTableData.attribute(serializer, "ref-schema", myRefSchema);
    serializer.attribute(null, "ref-table", myRefTableName);
    // The loop runs over the local columns and reads the referenced name at the same index, so the
    // two lists must be of equal length.
    for (int i = 0; i < getColumns().size(); i++) {
      serializer.startTag(null, "column-ref");
      serializer.attribute(null, "name", getColumns().get(i).getName());
      serializer.attribute(null, "ref", myRefColumnNames.get(i));
      serializer.endTag(null, "column-ref");
    }
    serializer.endTag(null, "foreign-key");
  }

  /**
   * Each call appends one name, so calls must come in the same order as the local columns for the
   * pairs to stay aligned.
   */
  void readColumnRef(HierarchicalStreamReader reader) {
    myRefColumnNames.add(reader.getAttribute("ref"));
  }
}
