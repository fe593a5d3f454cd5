/*
 * Builds per-column Swing cell renderers, editors and comparators for the result table of a
 * TableResultPanel. Renderers and editors ignore the cell value's own text and ask the panel's
 * values extractor for the row's plain value, finding the row through the table's model. Editors
 * parse the text back into a typed value picked by the column's guessed JDBC type, using the
 * extractor's converter for dates and times.
 */
package com.intellij.persistence.run.ui;

import com.intellij.persistence.run.DefaultValuesExtractor;
import com.intellij.persistence.run.TabularDataHandler;
import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.sql.Types;
import java.text.ParseException;
import java.util.Comparator;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import org.jetbrains.annotations.Nullable;

/**
 * The renderers, editors and comparators of a result table's columns: values show as the values extractor gives them
 * as text; an editor turns the text into a value of the column's type.
 */
public class ObjectUiFactory {
  private final TableResultPanel myPanel;

  public ObjectUiFactory(TableResultPanel panel) {
    myPanel = panel;
  }

  private TabularDataHandler.Row getRow(JTable table, int row) {
    // The view index is turned into a model index because a row sorter can reorder the visible
    // rows.
    return myPanel.getTable().getListTableModel().getItem(table.convertRowIndexToModel(row));
  }

  public TableCellRenderer createRenderer(final TabularDataHandler.Column column) {
    return new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
        final String text = value == null ? "<null>" : myPanel.getValuesExtractor().getPlainValue(column, getRow(table, row));
        super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, col);
        // The renderer component is reused for every cell, so the foreground is set back for
        // non-null cells; a selected cell keeps the selection colour set by the superclass.
        if (value == null && !isSelected) setForeground(Color.GRAY);
        else if (!isSelected) setForeground(table.getForeground());
        return this;
      }
    };
  }

  /**
   * None for binary and large object columns.
   */
  @Nullable
  public TableCellEditor createEditor(final TabularDataHandler.Column column) {
    final int jdbcType = DefaultValuesExtractor.guessJdbcType(column);
    if (jdbcType == Types.BLOB || jdbcType == Types.CLOB || jdbcType == Types.BINARY) return null;
    return new DefaultCellEditor(new JTextField()) {
      private Object myValue;

      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        final String text = value == null ? "" : myPanel.getValuesExtractor().getPlainValue(column, getRow(table, row));
        return super.getTableCellEditorComponent(table, text, isSelected, row, col);
      }

      public boolean stopCellEditing() {
        try {
          // A parse failure marks the text red and returns false, which keeps the editor open with
          // the typed text.
          myValue = toValue((String)super.getCellEditorValue(), column, jdbcType);
        }
        catch (Exception e) {
          getComponent().setForeground(Color.RED);
          return false;
        }
        getComponent().setForeground(null);
        return super.stopCellEditing();
      }

      public Object getCellEditorValue() {
        // Hands the table the value parsed in stopCellEditing rather than the text.
        return myValue;
      }
    };
  }

  private Object toValue(String text, TabularDataHandler.Column column, int jdbcType) throws ParseException {
    // Empty text means null for every type but VARCHAR, where it stays an empty string.
    if (text.length() == 0 && jdbcType != Types.VARCHAR) return null;
    switch (jdbcType) {
      case Types.INTEGER:
        // The text "42" becomes Integer 42 when the column class is java.lang.Integer, and Long 42
        // otherwise.
        return "java.lang.Integer".equals(column.clazz) ? Integer.valueOf(text.trim()) : (Object)Long.valueOf(text.trim());
      case Types.NUMERIC:
        return new BigDecimal(text.trim());
      case Types.BOOLEAN:
        return Boolean.valueOf(text.trim());
      case Types.DATE:
        // Date and time text is parsed untrimmed with the converter's format; a ParseException
        // rejects the edit.
        return new java.sql.Date(myPanel.getValuesExtractor().getConverter().getDateFormat().parse(text).getTime());
      case Types.TIME:
        return new java.sql.Time(myPanel.getValuesExtractor().getConverter().getTimeFormat().parse(text).getTime());
      case Types.TIMESTAMP:
        return new java.sql.Timestamp(myPanel.getValuesExtractor().getConverter().getTimestampFormat().parse(text).getTime());
      default:
        return text;
    }
  }

  /**
   * Nulls first, then values by their own order where they have one, else by their text.
   */
  public Comparator<Object> createComparator(TabularDataHandler.Column column) {
    return new Comparator<Object>() {
      @SuppressWarnings("unchecked")
      public int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) return o1 == o2 ? 0 : o1 == null ? -1 : 1;
        // Same-class Comparables use their own order; otherwise the text is compared, so Integer
        // 10 and Long 9 sort as "10" before "9".
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) return ((Comparable<Object>)o1).compareTo(o2);
        return String.valueOf(o1).compareTo(String.valueOf(o2));
      }
    };
  }
}
