/*
 * Holds one table's metadata and builds it either from JDBC DatabaseMetaData or from stored XML.
 * readTables lists the tables and views matching the data source's name pattern and keeps those in
 * the catalogs and schemas it scans. When details are requested, readDetails reads the columns
 * first, then the primary key, the indexes and the imported foreign keys. Keys refer to columns
 * found by name, so the columns must already be loaded. serialize and deserialize write and read
 * one table element with column, key and foreign-key children, and the lists are returned directly
 * and filled in place.
 */
package com.intellij.javaee.dataSource;

import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlSerializer;
import java.util.Collections;

/**
 * The metadata of one table of a data source: its columns, keys and foreign keys.
 */
public class DatabaseTableData implements DatabaseTableLongInfo {
  /**
   * Not final: setDataSource can move the table to another source, which changes what
   * DatabaseForeignKeyData.getRefTable searches.
   */
  private DataSource myDataSource;
  private final String myCatalog;
  private final String mySchema;
  private final String myName;
  private final String myType;
  private final List<DatabaseTableFieldData> myColumns = new ArrayList<DatabaseTableFieldData>();
  private final List<DatabaseTableKeyData> myKeys = new ArrayList<DatabaseTableKeyData>();
  private final List<DatabaseForeignKeyData> myForeignKeys = new ArrayList<DatabaseForeignKeyData>();

  public DatabaseTableData(DataSource dataSource, String catalog, String schema, String name, String type) {
    myDataSource = dataSource;
    myCatalog = catalog;
    mySchema = schema;
    myName = name;
    myType = type;
  }

  public DataSource getDataSource() {
    return myDataSource;
  }

  public void setDataSource(DataSource dataSource) {
    myDataSource = dataSource;
  }

  public String getCatalog() {
    return myCatalog;
  }

  public String getSchema() {
    return mySchema;
  }

  public String getName() {
    return myName;
  }

  public String getType() {
    return myType;
  }

  public List<DatabaseTableFieldData> getColumns() {
    return myColumns;
  }

  /**
   * The primary key first, then the indexes.
   */
  public List<DatabaseTableKeyData> getKeys() {
    // readDetails adds primary key rows before index rows, so the order holds for metadata read
    // here; deserialize keeps the stored order.
    return myKeys;
  }

  public List<DatabaseForeignKeyData> getForeignKeys() {
    return myForeignKeys;
  }

  @Nullable
  public DatabaseTableFieldData findColumnByName(String name) {
    for (DatabaseTableFieldData column : myColumns) {
      // Case-insensitive; the first column whose name matches wins.
      if (column.getName().equalsIgnoreCase(name)) return column;
    }
    return null;
  }

  @Nullable
  private DatabaseTableKeyData findKey(String name) {
    for (DatabaseTableKeyData key : myKeys) {
      if (Comparing.equal(key.getName(), name)) return key;
    }
    return null;
  }

  /**
   * The tables whose names match the data source's table pattern, in the schemas it scans: each scanned
   * entry is "*" (all), or "CATALOG.SCHEMA" where either part may be "*"; names match without regard to
   * case. With details, their columns, keys and foreign keys.
   */
  public static List<DatabaseTableData> readTables(LocalDataSource dataSource, DatabaseMetaData metaData, boolean loadDetails)
    throws SQLException {
    // Example: an empty schema name gives ["*"] (scan all), and "app.* public" gives "APP.*" and
    // "PUBLIC" after upper-casing and splitting on spaces.
    List<String> scanned = StringUtil.isEmpty(dataSource.getSchemaName())
                           ? Collections.singletonList("*") : StringUtil.split(dataSource.getSchemaName().toUpperCase(), " ");
    // "%" is the JDBC pattern for any name, used when no pattern is set.
    String tablePattern = StringUtil.isEmpty(dataSource.getTablePattern()) ? "%" : dataSource.getTablePattern();
    List<DatabaseTableData> tables = new ArrayList<DatabaseTableData>();
    // Catalog and schema are passed as null, so the driver does not narrow by them; isIn filters
    // the rows instead.
    ResultSet resultSet = metaData.getTables(null, null, tablePattern, new String[]{"TABLE", "VIEW"});
    try {
      while (resultSet.next()) {
        DatabaseTableData table = new DatabaseTableData(dataSource, resultSet.getString("TABLE_CAT"), resultSet.getString("TABLE_SCHEM"),
                                                        resultSet.getString("TABLE_NAME"), resultSet.getString("TABLE_TYPE"));
        if (table.isIn(scanned)) tables.add(table);
      }
    }
    finally {
      // Closed in finally, so the result set is released even when reading a row throws.
      resultSet.close();
    }
    // Details are read only after the table list is closed, and each table then runs its own
    // metadata queries.
    if (loadDetails) {
      for (DatabaseTableData table : tables) {
        table.readDetails(metaData);
      }
    }
    return tables;
  }

  private boolean isIn(List<String> scanned) {
    for (String entry : scanned) {
      int dot = entry.indexOf('.');
      // Only the first dot splits: "APP.*" keeps any schema in catalog APP, "PUBLIC" means any
      // catalog with schema PUBLIC, and "A.B.C" gives catalog A and schema "B.C". A named part
      // never matches a null catalog or schema, because equalsIgnoreCase(null) is false.
      String catalog = dot < 0 ? "*" : entry.substring(0, dot);
      String schema = dot < 0 ? entry : entry.substring(dot + 1);
      if ((catalog.equals("*") || catalog.equalsIgnoreCase(myCatalog)) && (schema.equals("*") || schema.equalsIgnoreCase(mySchema))) {
        return true;
      }
    }
    return false;
  }

  private void readDetails(DatabaseMetaData metaData) throws SQLException {
    ResultSet resultSet = metaData.getColumns(myCatalog, mySchema, myName, "%");
    try {
      while (resultSet.next()) {
        // A column is treated as nullable unless the driver reports columnNoNulls, so an unknown
        // nullability counts as nullable; only the exact text "YES" marks it auto-increment.
        myColumns.add(new DatabaseTableFieldData(this, resultSet.getString("COLUMN_NAME"), resultSet.getString("TYPE_NAME"),
                                                 resultSet.getInt("DATA_TYPE"), resultSet.getInt("COLUMN_SIZE"),
                                                 resultSet.getInt("DECIMAL_DIGITS"),
                                                 resultSet.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls,
                                                 "YES".equals(SQLUtil.getResultSetStringSafe(resultSet, "IS_AUTOINCREMENT"))));
      }
    }
    finally {
      resultSet.close();
    }
    resultSet = metaData.getPrimaryKeys(myCatalog, mySchema, myName);
    try {
      while (resultSet.next()) {
        String keyName = resultSet.getString("PK_NAME");
        // A primary key without a name is stored under "PRIMARY"; rows of one key merge into it by
        // name.
        DatabaseTableFieldData column = addKeyColumn(keyName == null ? "PRIMARY" : keyName, true, resultSet.getString("COLUMN_NAME"));
        // A column that is not loaded is neither flagged nor added to the key.
        if (column != null) column.setPrimary(true);
      }
    }
    finally {
      resultSet.close();
    }
    // unique=false asks for all indexes, and approximate=true lets the driver return approximate
    // values.
    resultSet = metaData.getIndexInfo(myCatalog, mySchema, myName, false, true);
    try {
      while (resultSet.next()) {
        String indexName = resultSet.getString("INDEX_NAME");
        String column = resultSet.getString("COLUMN_NAME");
        // Statistic rows and rows without an index or column name are skipped; NON_UNIQUE false
        // marks the key unique.
        if (indexName != null && column != null && resultSet.getShort("TYPE") != DatabaseMetaData.tableIndexStatistic) {
          addKeyColumn(indexName, !resultSet.getBoolean("NON_UNIQUE"), column);
        }
      }
    }
    finally {
      resultSet.close();
    }
    resultSet = metaData.getImportedKeys(myCatalog, mySchema, myName);
    try {
      while (resultSet.next()) {
        String keyName = resultSet.getString("FK_NAME");
        if (keyName == null) {
          // Without a key name, one is built from the referenced table and sequence, e.g. USERS
          // and 1 give "USERS_1".
          keyName = resultSet.getString("PKTABLE_NAME") + "_" + resultSet.getString("KEY_SEQ");
        }
        // KEY_SEQ 1 starts a new foreign key and later rows join the last one, so rows of a key
        // must be consecutive with the sequence counting up from 1.
        addForeignKeyColumn(keyName, resultSet.getString("PKTABLE_CAT"), resultSet.getString("PKTABLE_SCHEM"), resultSet.getString("PKTABLE_NAME"),
                            resultSet.getString("FKCOLUMN_NAME"), resultSet.getString("PKCOLUMN_NAME"), resultSet.getShort("KEY_SEQ") == 1);
      }
    }
    finally {
      resultSet.close();
    }
  }

  @Nullable
  private DatabaseTableFieldData addKeyColumn(String keyName, boolean unique, String columnName) {
    // The key is created on the first row with its name, so the uniqueness seen on that row is
    // kept for the whole key.
    DatabaseTableKeyData key = findKey(keyName);
    if (key == null) {
      key = new DatabaseTableKeyData(this, keyName, unique);
      myKeys.add(key);
    }
    // Returns null when the column is not loaded; the key then exists without that column.
    DatabaseTableFieldData column = findColumnByName(columnName);
    if (column != null) key.getColumns().add(column);
    return column;
  }

  private void addForeignKeyColumn(String keyName, String refCatalog, String refSchema, String refTable, String columnName, String refColumnName,
                                   boolean first) {
    // Example: rows with sequence 1, 2, 1 give two keys, the first with two columns. On an empty
    // list a key is created even when first is false.
    DatabaseForeignKeyData key = myForeignKeys.isEmpty() || first ? null : myForeignKeys.get(myForeignKeys.size() - 1);
    if (key == null) {
      key = new DatabaseForeignKeyData(this, keyName, refCatalog, refSchema, refTable);
      myForeignKeys.add(key);
    }
    DatabaseTableFieldData column = findColumnByName(columnName);
    // The local column and referenced name are added together or not at all, which keeps
    // DatabaseForeignKeyData's two lists aligned.
    if (column != null) {
      column.setForeign(true);
      key.getColumns().add(column);
      key.getRefColumnNameList().add(refColumnName);
    }
  }

  /**
   * Writes the columns before the keys and foreign keys, the same order deserialize accepts them
   * in; null attributes are omitted.
   */
  public void serialize(XmlSerializer serializer) throws IOException {
    serializer.startTag(null, "table");
    attribute(serializer, "catalog", myCatalog);
    attribute(serializer, "schema", mySchema);
    attribute(serializer, "name", myName);
    attribute(serializer, "type", myType);
    for (DatabaseTableFieldData column : myColumns) {
      column.serialize(serializer);
    }
    for (DatabaseTableKeyData key : myKeys) {
      key.serialize(serializer);
    }
    for (DatabaseForeignKeyData key : myForeignKeys) {
      key.serialize(serializer);
    }
    serializer.endTag(null, "table");
  }

  /**
   * Reads one table element; unknown child tags are skipped, and moveUp runs after every child so
   * the reader stays at the right level.
   */
  public static DatabaseTableData deserialize(DataSource dataSource, HierarchicalStreamReader reader) {
    DatabaseTableData table = new DatabaseTableData(dataSource, reader.getAttribute("catalog"), reader.getAttribute("schema"),
                                                    reader.getAttribute("name"), reader.getAttribute("type"));
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      String tag = reader.getNodeName();
      if ("column".equals(tag)) {
        table.myColumns.add(DatabaseTableFieldData.deserialize(table, reader));
      }
      else if ("key".equals(tag)) {
        // A missing unique attribute parses as false.
        DatabaseTableKeyData key = new DatabaseTableKeyData(table, reader.getAttribute("name"), Boolean.parseBoolean(reader.getAttribute("unique")));
        key.readColumns(reader);
        table.myKeys.add(key);
      }
      else if ("foreign-key".equals(tag)) {
        DatabaseForeignKeyData key = new DatabaseForeignKeyData(table, reader.getAttribute("name"), reader.getAttribute("ref-catalog"),
                                                                reader.getAttribute("ref-schema"), reader.getAttribute("ref-table"));
        key.readColumns(reader);
        table.myForeignKeys.add(key);
      }
      reader.moveUp();
    }
    return table;
  }

  /**
   * Null values are left out, so getAttribute returns null for them when the element is read back.
   */
  static void attribute(XmlSerializer serializer, String name, @Nullable String value) throws IOException {
    if (value != null) serializer.attribute(null, name, value);
  }

  /**
   * Shows the table by its name alone, without catalog or schema.
   */
  public String toString() {
    return myName;
  }
}
