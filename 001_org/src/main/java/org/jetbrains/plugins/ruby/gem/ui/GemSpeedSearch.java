package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.ui.table.JBTable;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the gem table selects the first gem whose name starts with what was typed; a key that
 * types nothing starts over.
 */
public class GemSpeedSearch {
  private final StringBuilder myPrefix = new StringBuilder();

  public GemSpeedSearch(final JBTable table) {
    table.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        if (Character.isISOControl(e.getKeyChar())) {
          myPrefix.setLength(0);
          return;
        }
        myPrefix.append(e.getKeyChar());
        for (int row = 0; row < table.getRowCount(); row++) {
          if (String.valueOf(table.getValueAt(row, 0)).toLowerCase().startsWith(myPrefix.toString().toLowerCase())) {
            table.getSelectionModel().setSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
            return;
          }
        }
      }
    });
  }
}
