// Stand-in for the IDE host platform: type-to-select in a table: the letters typed (Escape or a pause starts anew)
// select the first cell, row by row from the selection on, whose text matches them.
package com.intellij.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JTable;

public class TableSpeedSearch extends SpeedSearchBase<JTable> {
  private static final long PAUSE_MILLIS = 1500;

  private final StringBuilder myPattern = new StringBuilder();
  private long myLastTyped;

  public TableSpeedSearch(final JTable table) {
    super(table);
    table.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        final char c = e.getKeyChar();
        if (c == KeyEvent.VK_ESCAPE || e.getWhen() - myLastTyped > PAUSE_MILLIS) {
          myPattern.setLength(0);
        }
        myLastTyped = e.getWhen();
        if (Character.isISOControl(c) || e.isControlDown() || e.isAltDown()) return;
        myPattern.append(c);
        if (select(myPattern.toString())) e.consume();
      }
    });
  }

  private boolean select(String pattern) {
    final JTable table = getComponent();
    final int rows = table.getRowCount();
    final int start = Math.max(table.getSelectedRow(), 0);
    for (int i = 0; i < rows; i++) {
      final int row = (start + i) % rows;
      for (int column = 0; column < table.getColumnCount(); column++) {
        final Object value = table.getValueAt(row, column);
        if (value != null && getComparator().doCompare(pattern, String.valueOf(value))) {
          table.changeSelection(row, column, false, false);
          return true;
        }
      }
    }
    return false;
  }
}
