package com.intellij.persistence.database.psi;

import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.database.DatabaseForeignKeyInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import java.util.List;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table of the model over a table's metadata.
 */
public class DbTableElementImpl extends DbElementImpl implements DbTableElement {
  private final DbSchemaElement myParent;
  private final DatabaseTableLongInfo myInfo;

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

  public DbTableType getTableType() {
    throw new UnsupportedOperationException("D5: the database model");
  }

  public List<DbColumnElementImpl> getColumns() {
    throw new UnsupportedOperationException("D5: the database model");
  }

  public DbColumnElement findColumn(String name) {
    throw new UnsupportedOperationException("D5: the database model");
  }

  public List<? extends DatabaseForeignKeyInfo> getForeignKeys() {
    throw new UnsupportedOperationException("D5: the database model");
  }

  @NotNull
  public List<? extends DbElement> getDbChildren() {
    throw new UnsupportedOperationException("D5: the database model");
  }

  @Nullable
  public Icon getIcon() {
    return DatabaseIcons.DATASOURCE_TABLE_ICON;
  }
}
