package com.intellij.javaee.dataSource;

import com.intellij.persistence.database.DatabaseColumnInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.util.text.StringUtil;
import java.lang.reflect.Field;
import java.sql.Types;

public class SQLUtil {
  private SQLUtil() {
  }

  /**
   * The column's SQL type as the database names it, else the name of its JDBC type.
   */
  public static String getJdbcTypeName(DatabaseColumnInfo column) {
    if (StringUtil.isNotEmpty(column.getSqlType())) return column.getSqlType();
    try {
      for (Field field : Types.class.getFields()) {
        if (field.getInt(null) == column.getJdbcType()) return field.getName();
      }
    }
    catch (IllegalAccessException ignored) {
    }
    return String.valueOf(column.getJdbcType());
  }

  /**
   * The column's value, or null when the result set has no such column.
   */
  @Nullable
  public static String getResultSetStringSafe(ResultSet resultSet, String columnName) {
    try {
      return resultSet.getString(columnName);
    }
    catch (SQLException e) {
      return null;
    }
  }
}
