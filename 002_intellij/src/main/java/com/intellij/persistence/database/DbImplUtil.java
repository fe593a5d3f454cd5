package com.intellij.persistence.database;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.database.psi.DbColumnElement;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbTableElement;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class DbImplUtil {
  private DbImplUtil() {
  }

  /**
   * Appends the DDL of the element and of what it holds, each element once.
   */
  public static StringBuilder generateDDL(DbElement element, StringBuilder sb, Set<DbElement> visited) {
    if (!visited.add(element)) return sb;
    if (element instanceof DbTableElement) {
      final DbTableElement table = (DbTableElement)element;
      final List<String> lines = new ArrayList<String>();
      final List<String> primaryKey = new ArrayList<String>();
      for (DbColumnElement column : table.getColumns()) {
        lines.add("  " + column.getName() + " " + column.getSqlType() + (column.isNullable() ? "" : " NOT NULL"));
        if (column.isPrimary()) primaryKey.add(column.getName());
      }
      if (!primaryKey.isEmpty()) {
        lines.add("  PRIMARY KEY (" + StringUtil.join(primaryKey, ", ") + ")");
      }
      for (DatabaseForeignKeyInfo key : table.getForeignKeys()) {
        lines.add("  FOREIGN KEY (" + StringUtil.join(key.getColumnNames(), ", ") + ") REFERENCES " + key.getRefTableName() +
                  " (" + StringUtil.join(key.getRefColumnNames(), ", ") + ")");
      }
      sb.append("CREATE TABLE ").append(DbUtil.getQualifiedName(table)).append(" (\n").append(StringUtil.join(lines, ",\n")).append("\n);\n");
    }
    else {
      for (DbElement child : element.getDbChildren()) {
        generateDDL(child, sb, visited);
      }
    }
    return sb;
  }

  /**
   * Equal values, arrays by their elements, and numbers of different classes by their decimal value.
   */
  public static boolean valuesEqual(Object value1, Object value2) {
    if (value1 instanceof Number && value2 instanceof Number && value1.getClass() != value2.getClass()) {
      return new BigDecimal(value1.toString()).compareTo(new BigDecimal(value2.toString())) == 0;
    }
    return Comparing.equal(value1, value2) || value1 != null && value1.getClass().isArray() && value2 != null &&
                                              value2.getClass().isArray() && Arrays.deepEquals(new Object[]{value1}, new Object[]{value2});
  }
}
