package com.intellij.javaee.dataSource;

import com.intellij.persistence.database.DatabaseColumnInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import org.jetbrains.annotations.Nullable;

public class SQLUtil {
  private SQLUtil() {
  }

  public static String getJdbcTypeName(DatabaseColumnInfo column) {
    throw new UnsupportedOperationException("D5: the database model");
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
