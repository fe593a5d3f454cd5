/*
 * Element for a table key or index, placed as a leaf under its table element. It wraps a key-info
 * delegate of type T and passes most queries through to it. getColumn maps a column info back to
 * the table's own column element, so callers get elements from the tree rather than raw metadata.
 */
package com.intellij.persistence.database.psi;

import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseTableKeyInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;

import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * T is the specific key-info type kept as the delegate, so subclasses such as the foreign key can
 * read their extra fields through getDelegate without a cast.
 */
public class DbDatabaseTableKeyImpl<T extends DatabaseTableKeyInfo> extends DbElementImpl implements DatabaseTableKeyInfo {
  private final DbTableElementImpl myParent;
  private final T myInfo;

  public DbDatabaseTableKeyImpl(final DbTableElementImpl parent, final T info) {
    super(parent.getContainingFile());
    myParent = parent;
    myInfo = info;
  }

  @NotNull
  public T getDelegate() {
    return myInfo;
  }

  @NotNull
  public DbElementType getType() {
    return DbElementType.INDEX;
  }

  public DbElement getDbParent() {
    return myParent;
  }

  @NotNull
  public List<? extends DbElement> getDbChildren() {
    return Collections.emptyList();
  }

  public String getName() {
    return myInfo.getName();
  }

  public String getTableName() {
    return myInfo.getTableName();
  }

  public String[] getColumnNames() {
    return myInfo.getColumnNames();
  }
  public DatabaseTableLongInfo getTable() {
    return myParent;
  }

  public boolean isUnique() {
    return myInfo.isUnique();
  }

  public int getColumnCount() {
    return myInfo.getColumnCount();
  }

  /**
   * Finds the table's column element whose delegate is the same object as the key's column info,
   * compared by identity. Returns null if the key has no column at that index, or if no table
   * column wraps that same info object.
   */
  public DatabaseColumnInfo getColumn(final int index) {
    final DatabaseColumnInfo column = myInfo.getColumn(index);
    if (column == null) return null;
    for (DbColumnElementImpl columnElement : myParent.getColumns()) {
      if (columnElement.getDelegate() == column) return columnElement;
    }
    return null;
  }

  public Icon getIcon() {
    return DatabaseIcons.DATASOURCE_INDEX_ICON;
  }
}
