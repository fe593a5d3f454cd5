// Stand-in for the IDE host platform: type-to-select in a table: Swing's own row search.
package com.intellij.ui;

import javax.swing.JTable;

public class TableSpeedSearch extends SpeedSearchBase<JTable> {
  public TableSpeedSearch(JTable table) {
    super(table);
  }
}
