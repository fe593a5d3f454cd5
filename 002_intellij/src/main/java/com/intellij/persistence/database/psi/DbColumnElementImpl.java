/*
 * Wraps one column's metadata as a leaf in the database element tree, below its table. Most
 * getters pass straight through to the column info. The icon is built in layers from the key kind,
 * nullability and a group of JDBC types, and the weight orders columns with primary keys first,
 * then foreign keys, then the rest.
 */
package com.intellij.persistence.database.psi;

import com.intellij.javaee.dataSource.SQLUtil;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import com.intellij.ui.LayeredIcon;

import java.sql.Types;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbColumnElementImpl extends DbElementImpl implements DbColumnElement {
  private final DbTableElement myParent;
  private final DatabaseColumnInfo myFieldData;

  public DbColumnElementImpl(final DbTableElement parent, final DatabaseColumnInfo fieldData) {
    super(parent.getContainingFile());
    myParent = parent;
    myFieldData = fieldData;
  }

  @NotNull
  public List<? extends DbElement> getDbChildren() {
    return Collections.emptyList();
  }

  @NotNull
  public DbElementType getType() {
    return DbElementType.COLUMN;
  }

  public String getDocumentation() {
    // Adds a bold "Type:" line, naming the JDBC type, after the inherited documentation HTML.
    return super.getDocumentation () + "<b>Type:</b> " + SQLUtil.getJdbcTypeName(myFieldData) + "<br>";
  }

  public DbTableElement getDbParent() {
    return myParent;
  }

  public String getName() {
    return myFieldData.getName();
  }

  @Nullable
  public Icon getIcon() {
    return getIcon(myFieldData);
  }

  /**
   * Stacks up to three layers: a base icon chosen by key kind, where primary wins over foreign,
   * then a nullable or not-null overlay, then a type overlay when one exists. For example, a
   * nullable VARCHAR foreign key gives the FK column icon, OVR_NULLABLE and OVR_STRING.
   */
  public static LayeredIcon getIcon(DatabaseColumnInfo columnInfo) {
    Icon icon;
    if (columnInfo.isPrimary()) {
      icon = DatabaseIcons.DATASOURCE_PK_COLUMN_ICON;
    } else if (columnInfo.isForeign()) {
      icon = DatabaseIcons.DATASOURCE_FK_COLUMN_ICON;
    } else {
      icon = DatabaseIcons.DATASOURCE_COLUMN_ICON;
    }
    Icon ovr = columnInfo.isNullable() ? DatabaseIcons.OVR_NULLABLE : DatabaseIcons.OVR_NOTNULL;
    Icon typeIcon = getTypeIcon(columnInfo.getJdbcType());
    // The layer count must match the number of icons set, so only two layers are made when the
    // type has no overlay.
    final LayeredIcon layeredIcon = new LayeredIcon(typeIcon == null ? 2 : 3);
    layeredIcon.setIcon(icon, 0);
    layeredIcon.setIcon(ovr, 1);
    if (typeIcon != null) {
      layeredIcon.setIcon(typeIcon, 2);
    }
    return layeredIcon;
  }

  @Nullable
  private static Icon getTypeIcon(int jdbcType) {
    switch (jdbcType) {
      case Types.BIGINT:
      case Types.BIT:
      case Types.DECIMAL:
      case Types.DOUBLE:
      case Types.INTEGER:
      case Types.FLOAT:
      case Types.SMALLINT:
      case Types.REAL:
      case Types.TINYINT:
      case Types.NUMERIC:
        return DatabaseIcons.OVR_NUMERIC;
      case Types.BLOB:
      case Types.BINARY:
      case Types.JAVA_OBJECT:
      case Types.LONGVARBINARY:
      case Types.VARBINARY:
        return DatabaseIcons.OVR_BINARY;
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        return DatabaseIcons.OVR_DATE_TIME;
      case Types.CHAR:
      case Types.CLOB:
      case Types.LONGVARCHAR:
      case Types.VARCHAR:
        return DatabaseIcons.OVR_STRING;
    }
    return null;
  }

  public DatabaseTableLongInfo getTable() {
    return myParent;
  }

  public String getSqlType() {
    return myFieldData.getSqlType();
  }

  public int getJdbcType() {
    return myFieldData.getJdbcType();
  }

  public boolean isPrimary() {
    return myFieldData.isPrimary();
  }

  public boolean isForeign() {
    return myFieldData.isForeign();
  }

  public boolean isNullable() {
    return myFieldData.isNullable();
  }

  public boolean isAutoIncrement() {
    return myFieldData.isAutoIncrement();
  }

  public boolean isInsertable() {
    return myFieldData.isInsertable();
  }

  public boolean isUpdatable() {
    return myFieldData.isUpdatable();
  }

  public int getLength() {
    return myFieldData.getLength();
  }

  public int getPrecision() {
    return myFieldData.getPrecision();
  }

  public DatabaseColumnInfo getDelegate() {
    return myFieldData;
  }

  /**
   * A lower weight means primary key (10), then foreign key (20), then any other column (30). A
   * column that is both primary and foreign gets 10.
   */
  public int getWeight() {
    if (myFieldData.isPrimary()) {
      return 10;
    }
    if (myFieldData.isForeign()) {
      return 20;
    }
    return 30;
  }
}
