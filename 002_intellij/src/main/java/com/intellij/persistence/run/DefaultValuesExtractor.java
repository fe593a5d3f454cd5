/*
 * Turns result cells into plain text and assembles copied rows. getPlainValue picks a date format
 * from the column type that guessJdbcType infers, writes byte arrays as lowercase hex and converts
 * anything else with String.valueOf. extractValues joins these with the separator and null text.
 * Both are mutable settings that affect every later call on this instance.
 */
package com.intellij.persistence.run;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.database.console.ExternalObjectConverter;
import java.sql.Types;
import java.util.Date;
import java.util.List;

/**
 * Turns result values into text through the object converter: dates in its formats, rows with the values separated.
 */
public class DefaultValuesExtractor implements TabularDataHandler.ValuesExtractor {
  private final ExternalObjectConverter myConverter;
  /**
   * Tab by default; written between values, never after the last one.
   */
  private String myValueSeparator = "\t";
  /**
   * Empty by default, so a null cell copies as nothing between two separators.
   */
  private String myNullText = "";

  public DefaultValuesExtractor(ExternalObjectConverter converter) {
    myConverter = converter;
  }

  public ExternalObjectConverter getConverter() {
    return myConverter;
  }

  public String getValueSeparator() {
    return myValueSeparator;
  }

  public void setValueSeparator(String valueSeparator) {
    myValueSeparator = valueSeparator;
  }

  public String getNullText() {
    return myNullText;
  }

  public void setNullText(String nullText) {
    myNullText = nullText;
  }

  /**
   * The java.sql.Types constant of the column, from its SQL type name, else from its Java class.
   */
  public static int guessJdbcType(TabularDataHandler.Column column) {
    // Either field may be null and becomes an empty string; only the type name is upper-cased, so
    // the class name must match exactly.
    final String type = StringUtil.notNullize(column.type).toUpperCase();
    final String clazz = StringUtil.notNullize(column.clazz);
    // Suffix tests come first, so a column typed "MEDIUMBLOB" maps to BLOB whatever its class.
    if (type.endsWith("BLOB")) return Types.BLOB;
    if (type.endsWith("CLOB")) return Types.CLOB;
    if (type.startsWith("TIMESTAMP") || type.equals("DATETIME") || clazz.equals("java.sql.Timestamp")) return Types.TIMESTAMP;
    if (type.equals("DATE") || clazz.equals("java.sql.Date")) return Types.DATE;
    // Runs after the TIMESTAMP test, so "TIMESTAMP WITH TIME ZONE" is already taken; "TIME WITH
    // TIME ZONE" lands here.
    if (type.startsWith("TIME") || clazz.equals("java.sql.Time")) return Types.TIME;
    if (clazz.equals("[B")) return Types.BINARY;
    // Long and Short columns also count as INTEGER.
    if (clazz.equals("java.lang.Integer") || clazz.equals("java.lang.Long") || clazz.equals("java.lang.Short")) return Types.INTEGER;
    if (clazz.equals("java.math.BigDecimal") || clazz.equals("java.lang.Double") || clazz.equals("java.lang.Float")) return Types.NUMERIC;
    if (clazz.equals("java.lang.Boolean")) return Types.BOOLEAN;
    // Any class not listed above, including an empty one, gives OTHER.
    return clazz.equals("java.lang.String") ? Types.VARCHAR : Types.OTHER;
  }

  public String getPlainValue(TabularDataHandler.Column column, TabularDataHandler.Row row) {
    final Object value = row.values[column.columnNum];
    // Null stays null so each caller can substitute its own null text.
    if (value == null) return null;
    if (value instanceof Date) {
      final int jdbcType = guessJdbcType(column);
      // DATE and TIME columns get their own formats; every other Date, even in a column of unknown
      // type, uses the timestamp format.
      return (jdbcType == Types.DATE ? myConverter.getDateFormat() : jdbcType == Types.TIME ? myConverter.getTimeFormat()
                                                                                            : myConverter.getTimestampFormat()).format(value);
    }
    if (value instanceof byte[]) {
      final StringBuilder hex = new StringBuilder();
      for (byte b : (byte[])value) {
        // Two lowercase digits per byte: the bytes 0x0A and -1 give "0aff".
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    }
    return String.valueOf(value);
  }

  /**
   * A line for each row (after a line of column names when asked): the values of the model columns given (0: the row
   * number, n: the column n - 1) separated.
   */
  public void extractValues(StringBuilder sb, TabularDataHandler.Column[] columns, List<TabularDataHandler.Row> rows, boolean header,
                            int[] columnIndices) {
    if (header) {
      for (int i = 0; i < columnIndices.length; i++) {
        if (i > 0) sb.append(myValueSeparator);
        // Index 0 is headed "#"; index n names column n - 1, so indices {0, 2} over columns A, B
        // give the header "#" then "B".
        sb.append(columnIndices[i] == 0 ? "#" : columns[columnIndices[i] - 1].name);
      }
      // The header line always ends with a newline, unlike the row lines.
      sb.append('\n');
    }
    for (int r = 0; r < rows.size(); r++) {
      // Newlines go only between rows, so the last row has none; with no rows only the header,
      // when asked for, is written.
      if (r > 0) sb.append('\n');
      for (int i = 0; i < columnIndices.length; i++) {
        if (i > 0) sb.append(myValueSeparator);
        // Index 0 gives the row's own number, not a cell value.
        final String value = columnIndices[i] == 0 ? String.valueOf(rows.get(r).rowNum)
                                                   : getPlainValue(columns[columnIndices[i] - 1], rows.get(r));
        sb.append(value == null ? myNullText : value);
      }
    }
  }
}
