// Stand-in for the IDE host platform: a table with a text shown while it is empty.
package com.intellij.ui.table;

import com.intellij.util.ui.StatusText;
import java.awt.Color;
import java.awt.Graphics;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
  private final StatusText myEmptyText = new StatusText(this);

  public JBTable() {
  }

  public JBTable(TableModel model) {
    super(model);
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public void setEnableAntialiasing(boolean flag) {
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getRowCount() == 0 && myEmptyText.getText().length() > 0) {
      g.setColor(Color.GRAY);
      g.drawString(myEmptyText.getText(), 10, g.getFontMetrics().getAscent() + 4);
    }
  }
}
