/*
 * Callbacks through which a query result reaches its receiver as column descriptions and numbered
 * rows, with later row deletions and single-cell updates; the receiver also states its page size
 * and converts raw values per column. Column and Row only hold values in final fields, and
 * ValuesExtractor turns them into text.
 */
package com.intellij.persistence.run;

import com.intellij.openapi.util.Comparing;
import com.intellij.persistence.database.console.ExternalObjectConverter;
import java.util.List;

/**
 * Receives the rows of a query result.
 */
public interface TabularDataHandler {
  void setColumns(String queryText, Column[] columns, int firstRowNum);

  void addRow(Row row);

  void afterLastRowAdded(int total);

  void rowDeleted(int row);

  void rowUpdated(Row row, int col);

  int getPageSize();

  Object convertObject(Object o, Column column);

  /**
   * A result column: its 0-based number, label, SQL type name and Java class name.
   */
  class Column {
    public final int columnNum;
    public final String name;
    public final String type;
    public final String clazz;

    public Column(int columnNum, String name, String type, String clazz) {
      this.columnNum = columnNum;
      this.name = name;
      this.type = type;
      this.clazz = clazz;
    }

    public boolean equals(Object o) {
      if (!(o instanceof Column)) return false;
      Column column = (Column)o;
      // Equal only when number, label, SQL type and class name all match.
      return columnNum == column.columnNum && Comparing.equal(name, column.name) && Comparing.equal(type, column.type) &&
             Comparing.equal(clazz, column.clazz);
    }

    public int hashCode() {
      // Uses only the number and label, which equal columns share, so it agrees with equals; for
      // column 2 named "id" it is 2 * 31 + "id".hashCode().
      return columnNum * 31 + (name == null ? 0 : name.hashCode());
    }
  }

  /**
   * A result row: its 1-based number and its values.
   */
  class Row {
    public final int rowNum;
    public final Object[] values;

    public Row(int rowNum, Object[] values) {
      this.rowNum = rowNum;
      // The array is kept as passed, not copied, so later writes to it show in the row.
      this.values = values;
    }
  }

  /**
   * Turns values into text.
   */
  interface ValuesExtractor {
    ExternalObjectConverter getConverter();

    String getPlainValue(Column column, Row row);

    void extractValues(StringBuilder sb, Column[] columns, List<Row> rows, boolean header, int[] columnIndices);
  }
}
