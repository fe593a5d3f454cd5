/*
 * Foreign-key element under a table. It passes the referenced table and column names through from
 * the key info, and resolves the referenced table and columns to elements of the same data source.
 * It reuses the key base class for name, columns and table, but reports itself as a constraint and
 * has no icon.
 */
package com.intellij.persistence.database.psi;

import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseForeignKeyInfo;
import com.intellij.persistence.database.DbUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DbDatabaseForeignKeyImpl extends DbDatabaseTableKeyImpl<DatabaseForeignKeyInfo> implements DatabaseForeignKeyInfo {

  public DbDatabaseForeignKeyImpl(final DbTableElementImpl parent, final DatabaseForeignKeyInfo info) {
    super(parent, info);
  }

  @NotNull
  public DbElementType getType() {
    return DbElementType.CONSTRAINT;
  }

  public Icon getIcon() {
    return null;
  }

  public String getRefTableName() {
    return getDelegate().getRefTableName();
  }

  public String[] getRefColumnNames() {
    return getDelegate().getRefColumnNames();
  }

  public DbTableElement getRefTable() {
    // Looks up the referenced table's info within this element's data source and casts the result
    // to a table element.
    return (DbTableElement)DbUtil.findTable(getDataSource(), getDelegate().getRefTable());
  }

  /**
   * Resolves the referenced column by its name within the resolved table. If the info has no
   * column at that index, the result is null.
   */
  public DatabaseColumnInfo getRefColumn(final int index) {
    DatabaseColumnInfo targetColumn = getDelegate().getRefColumn(index);
    return targetColumn == null ? null : (DbColumnElement)DbUtil.findColumn(getRefTable(), targetColumn.getName());
  }
}
