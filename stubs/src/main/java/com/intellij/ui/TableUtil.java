// Stand-in for the IDE host platform: table helpers.
package com.intellij.ui;

import com.intellij.openapi.util.Condition;
import java.awt.Component;
import java.awt.Point;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableUtil {
  private TableUtil() {
  }

  public static void stopEditing(JTable table) {
    if (table.isEditing() && table.getCellEditor() != null) {
      table.getCellEditor().stopCellEditing();
    }
  }

  public static void editCellAt(JTable table, int row, int column) {
    if (table.editCellAt(row, column)) {
      Component editor = table.getEditorComponent();
      if (editor != null) editor.requestFocusInWindow();
    }
  }

  public static void scrollSelectionToVisible(JTable table) {
    int row = table.getSelectedRow();
    if (row >= 0) {
      table.scrollRectToVisible(table.getCellRect(row, Math.max(table.getSelectedColumn(), 0), true));
    }
  }

  /**
   * Keeps the selection off the cells the condition refuses (column, row): a refused first column leaves a selection of
   * several columns (e.g. select all), and a lone one passes the selection on to the next column.
   */
  public static void configureAllowedCellSelection(final JTable table, final Condition<Point> cellAllowed) {
    table.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        int column = table.getSelectedColumn();
        int row = table.getSelectedRow();
        if (column >= 0 && !cellAllowed.value(new Point(column, row)) && column + 1 < table.getColumnCount()) {
          int last = table.getColumnModel().getSelectionModel().getMaxSelectionIndex();
          table.getColumnModel().getSelectionModel().setSelectionInterval(column + 1, Math.max(column + 1, last));
        }
      }
    });
  }
}
