/*
 * Edits a per-column copy of the caller's settings in a four-column table, so the given map is
 * untouched until the caller reads the result from getParams. Rows follow the column array, and
 * each row's Params object holds the shown flag, the filter text and the signed order that the
 * cells display and parse.
 */
package com.intellij.persistence.run.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.run.TabularDataHandler;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Sets the filter, the order and the visibility of a table view's columns: a row per column with "shown", a WHERE
 * condition and an order ("1 asc", "2 desc": the place in the ORDER BY and the direction).
 */
public class FiltersAndOrderingDialog extends DialogWrapper {
  private final TabularDataHandler.Column[] myColumns;
  private final Map<TabularDataHandler.Column, Params> myParams = new LinkedHashMap<TabularDataHandler.Column, Params>();
  private final JTable myTable;

  public FiltersAndOrderingDialog(Project project, TabularDataHandler.Column[] columns, Map<TabularDataHandler.Column, Params> params) {
    super(project);
    myColumns = columns;
    // Columns absent from the given map start shown, with no filter and no order; the linked map
    // keeps the columns' order.
    for (TabularDataHandler.Column column : columns) {
      final Params copy = new Params();
      final Params old = params.get(column);
      if (old != null) {
        copy.enabled = old.enabled;
        copy.filter = old.filter;
        copy.order = old.order;
      }
      myParams.put(column, copy);
    }
    myTable = new JTable(new AbstractTableModel() {
      public int getRowCount() {
        return myColumns.length;
      }

      public int getColumnCount() {
        return 4;
      }

      public String getColumnName(int column) {
        return new String[]{"Column", "Shown", "Filter", "Order"}[column];
      }

      public Class<?> getColumnClass(int column) {
        // Boolean for the Shown column makes JTable use a check box, which is why setValueAt can
        // cast that value to Boolean.
        return column == 1 ? Boolean.class : String.class;
      }

      public boolean isCellEditable(int row, int column) {
        // The column name cell is read-only; the other three cells edit the Params.
        return column > 0;
      }

      public Object getValueAt(int row, int column) {
        final Params params = myParams.get(myColumns[row]);
        switch (column) {
          case 0: return myColumns[row].name;
          case 1: return params.enabled;
          case 2: return params.filter;
          // Order -2 shows as "2 asc", 3 as "3 desc", and 0 as an empty cell.
          default: return params.order == 0 ? "" : Math.abs(params.order) + (params.order < 0 ? " asc" : " desc");
        }
      }

      public void setValueAt(Object value, int row, int column) {
        final Params params = myParams.get(myColumns[row]);
        if (column == 1) params.enabled = (Boolean)value;
        else if (column == 2) params.filter = (String)value;
        else {
          // Parses "<place> [asc]": "2 ASC" gives -2, "3" or "3 desc" gives 3, and empty or
          // non-numeric text gives place 0, meaning no ordering.
          final String[] order = ((String)value).trim().split("\\s+");
          final int place = StringUtil.parseInt(order[0], 0);
          params.order = order.length > 1 && order[1].equalsIgnoreCase("asc") ? -place : place;
        }
      }
    });
    setTitle("Filters and Ordering");
    init();
  }

  protected JComponent createCenterPanel() {
    return new JScrollPane(myTable);
  }

  public Map<TabularDataHandler.Column, Params> getParams() {
    return myParams;
  }

  /**
   * One column's settings: shown or not, a WHERE condition, and its place in the ORDER BY (negative for ascending, 0 for none).
   */
  public static class Params {
    public boolean enabled = true;
    public String filter;
    public int order;
  }
}
