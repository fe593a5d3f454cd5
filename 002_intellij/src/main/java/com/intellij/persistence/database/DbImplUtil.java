/*
 * Helpers for the database model. generateDDL walks a tree of DbElements depth first and writes
 * one CREATE TABLE statement for each table it reaches, using getSqlTypeWithSize to size column
 * types. valuesEqual compares cell values loosely. The caller's visited set is shared by the whole
 * recursion, so an element reached by two paths is written only once.
 */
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
import java.util.regex.Pattern;

public class DbImplUtil {
  // The types that take a length, and those that take a precision and scale.
  private static final Pattern LENGTH_TYPES = Pattern.compile("(?i)n?(var)?char|character( varying)?|bpchar|(var)?binary|(var)?bit");
  private static final Pattern DECIMAL_TYPES = Pattern.compile("(?i)numeric|decimal");
  // Drivers give this size or more for a type with none (PostgreSQL's text, SQLite's numeric).
  private static final int NO_SIZE = 2000000000;

  private DbImplUtil() {
  }

  /**
   * Appends the DDL of the element and of what it holds, each element once.
   */
  public static StringBuilder generateDDL(DbElement element, StringBuilder sb, Set<DbElement> visited) {
    // Set.add returns false for an element already seen, so a repeat or a cycle stops here and
    // writes nothing.
    if (!visited.add(element)) return sb;
    // Tables are written whole and their children are not walked; only elements that are not
    // tables recurse below.
    if (element instanceof DbTableElement) {
      final DbTableElement table = (DbTableElement)element;
      final List<String> lines = new ArrayList<String>();
      final List<String> primaryKey = new ArrayList<String>();
      for (DbColumnElement column : table.getColumns()) {
        // For example, column id of type varchar, length 20, not nullable gives "  id varchar(20)
        // NOT NULL".
        lines.add("  " + column.getName() + " " + getSqlTypeWithSize(column) + (column.isNullable() ? "" : " NOT NULL"));
        if (column.isPrimary()) primaryKey.add(column.getName());
      }
      // Primary key columns are gathered in column order, so a composite key gives one clause such
      // as "PRIMARY KEY (a, b)". A table without one gets no clause.
      if (!primaryKey.isEmpty()) {
        lines.add("  PRIMARY KEY (" + StringUtil.join(primaryKey, ", ") + ")");
      }
      for (DatabaseForeignKeyInfo key : table.getForeignKeys()) {
        final DatabaseTableLongInfo ref = key.getRefTable();
        lines.add("  FOREIGN KEY (" + StringUtil.join(key.getColumnNames(), ", ") + ") REFERENCES " +
                  (ref instanceof DbElement ? DbUtil.getQualifiedName((DbElement)ref) : key.getRefTableName()) +
                  " (" + StringUtil.join(key.getRefColumnNames(), ", ") + ")");
      }
      // The lines are joined with ",\n", so the last line has no trailing comma.
      sb.append("CREATE TABLE ").append(DbUtil.getQualifiedName(table)).append(" (\n").append(StringUtil.join(lines, ",\n")).append("\n);\n");
    }
    else {
      for (DbElement child : element.getDbChildren()) {
        generateDDL(child, sb, visited);
      }
    }
    return sb;
  }

  private static String getSqlTypeWithSize(DbColumnElement column) {
    final String type = column.getSqlType();
    // A length of zero or less, or of NO_SIZE or more, keeps the bare type, so text reported with
    // 2147483647 stays "text".
    if (column.getLength() <= 0 || column.getLength() >= NO_SIZE) return type;
    // matches() needs the whole name to fit, case ignored: NVARCHAR with length 50 gives
    // "NVARCHAR(50)".
    if (LENGTH_TYPES.matcher(type).matches()) return type + "(" + column.getLength() + ")";
    // The length comes first, then the precision: numeric with length 10 and precision 2 gives
    // "numeric(10,2)".
    if (DECIMAL_TYPES.matcher(type).matches()) return type + "(" + column.getLength() + "," + column.getPrecision() + ")";
    return type;
  }

  /**
   * Equal values, arrays by their elements, and numbers of different classes by their decimal value.
   */
  public static boolean valuesEqual(Object value1, Object value2) {
    // Both values are compared through the decimals of their toString text: Integer 1 and Double
    // 1.0 give "1" and "1.0", which compare equal. Two numbers of the same class go to the plain
    // equality below.
    if (value1 instanceof Number && value2 instanceof Number && value1.getClass() != value2.getClass()) {
      return new BigDecimal(value1.toString()).compareTo(new BigDecimal(value2.toString())) == 0;
    }
    // Wrapping each value in an Object[] lets deepEquals compare primitive arrays by content, so
    // two byte[] holding the same bytes are equal.
    return Comparing.equal(value1, value2) || value1 != null && value1.getClass().isArray() && value2 != null &&
                                              value2.getClass().isArray() && Arrays.deepEquals(new Object[]{value1}, new Object[]{value2});
  }
}
