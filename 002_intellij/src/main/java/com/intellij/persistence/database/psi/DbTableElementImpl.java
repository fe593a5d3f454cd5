/*
 * Children are built on first use by checkInitialized and then reused, so getColumns,
 * getForeignKeys and getDbChildren share one set of element objects. Only DatabaseTableData
 * metadata yields children and a real table type; any other info gives no children and the type
 * TABLE. Validity walks up through schema and catalog to the data source.
 */
package com.intellij.persistence.database.psi;

import com.intellij.javaee.dataSource.DatabaseForeignKeyData;
import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.javaee.dataSource.DatabaseTableFieldData;
import com.intellij.javaee.dataSource.DatabaseTableKeyData;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import com.intellij.persistence.database.DbUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of the model over a table's metadata: its columns, then a key element per key and a foreign-key element
 * per foreign key, built once. It is invalid once its data source has reloaded its tables.
 */
public class DbTableElementImpl extends DbElementImpl implements DbTableElement {
  private final DbSchemaElement myParent;
  private final DatabaseTableLongInfo myInfo;
  private List<DbColumnElementImpl> myColumns;
  private List<DbDatabaseTableKeyImpl> myKeys;
  private List<DbDatabaseForeignKeyImpl> myForeignKeys;

  public DbTableElementImpl(DbSchemaElement parent, DatabaseTableLongInfo info) {
    super(parent.getContainingFile());
    myParent = parent;
    myInfo = info;
  }

  public String getName() {
    return myInfo.getName();
  }

  public String getCatalog() {
    return myInfo.getCatalog();
  }

  public String getSchema() {
    return myInfo.getSchema();
  }

  @NotNull
  public DbElementType getType() {
    return DbElementType.TABLE;
  }

  public DbSchemaElement getDbParent() {
    return myParent;
  }

  public DatabaseTableLongInfo getDelegate() {
    return myInfo;
  }

  public boolean isValid() {
    DbDataSourceElement dataSource = myParent.getDbParent().getDbParent();
    // The table stays valid only while its data source's delegate lists this info among its tables
    // (compared with equals).
    return super.isValid() && dataSource.isValid() && Arrays.asList(dataSource.getDelegate().getMyTables()).contains(myInfo);
  }

  public DbTableType getTableType() {
    return new DbTableType(myInfo instanceof DatabaseTableData ? ((DatabaseTableData)myInfo).getType() : "TABLE");
  }

  private void checkInitialized() {
    // myColumns is the initialized flag and is assigned last, so an exception while building
    // leaves all three fields null and the next call retries.
    if (myColumns != null) return;
    List<DbColumnElementImpl> columns = new ArrayList<DbColumnElementImpl>();
    List<DbDatabaseTableKeyImpl> keys = new ArrayList<DbDatabaseTableKeyImpl>();
    List<DbDatabaseForeignKeyImpl> foreignKeys = new ArrayList<DbDatabaseForeignKeyImpl>();
    // Any other info type leaves all three lists empty.
    if (myInfo instanceof DatabaseTableData) {
      DatabaseTableData table = (DatabaseTableData)myInfo;
      for (DatabaseTableFieldData column : table.getColumns()) {
        columns.add(new DbColumnElementImpl(this, column));
      }
      for (DatabaseTableKeyData key : table.getKeys()) {
        keys.add(new DbDatabaseTableKeyImpl<DatabaseTableKeyData>(this, key));
      }
      for (DatabaseForeignKeyData key : table.getForeignKeys()) {
        foreignKeys.add(new DbDatabaseForeignKeyImpl(this, key));
      }
    }
    myKeys = keys;
    myForeignKeys = foreignKeys;
    myColumns = columns;
  }

  public List<DbColumnElementImpl> getColumns() {
    checkInitialized();
    // The cached list itself is returned, so changing it changes the table's children.
    return myColumns;
  }

  @Nullable
  public DbColumnElement findColumn(String name) {
    return (DbColumnElement)DbUtil.findColumn(this, name);
  }

  public List<DbDatabaseForeignKeyImpl> getForeignKeys() {
    checkInitialized();
    return myForeignKeys;
  }

  @NotNull
  public List<? extends DbElement> getDbChildren() {
    checkInitialized();
    // A fresh list each call, in the order columns, keys, then foreign keys.
    List<DbElement> children = new ArrayList<DbElement>(myColumns);
    children.addAll(myKeys);
    children.addAll(myForeignKeys);
    return children;
  }

  /**
   * The path to the table, then its columns.
   */
  public String getDocumentation() {
    StringBuilder columns = new StringBuilder();
    for (DbColumnElementImpl column : getColumns()) {
      columns.append(columns.length() == 0 ? "" : ", ").append(column.getName());
    }
    // For columns id and name this appends "<b>Columns:</b> id, name<br>" to the inherited text;
    // with no columns nothing stands between the label and <br>.
    return super.getDocumentation() + "<b>Columns:</b> " + columns + "<br>";
  }

  @Nullable
  public Icon getIcon() {
    return DatabaseIcons.DATASOURCE_TABLE_ICON;
  }
}
