package org.jetbrains.plugins.ruby.gem.ui;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * A table of gems, a row per gem name: its name and its versions, newest first.
 */
public class GemTableModel extends AbstractTableModel {
  private final List<List<GemInfo>> myRows = new ArrayList<List<GemInfo>>();

  public int getRowCount() {
    return myRows.size();
  }

  public int getColumnCount() {
    return 2;
  }

  public String getColumnName(int column) {
    return column == 0 ? "Gem" : "Versions";
  }

  public Class<?> getColumnClass(int column) {
    return column == 0 ? String.class : Collection.class;
  }

  public Object getValueAt(int row, int column) {
    final List<GemInfo> versions = myRows.get(row);
    if (column == 0) {
      return versions.get(0).getName();
    }
    final List<String> result = new ArrayList<String>();
    for (GemInfo gem : versions) {
      result.add(gem.getVersion());
    }
    return result;
  }

  public GemInfo getGem(int row) {
    return myRows.get(row).get(0);
  }

  public List<GemInfo> getAllGems() {
    final List<GemInfo> result = new ArrayList<GemInfo>();
    for (List<GemInfo> versions : myRows) {
      result.addAll(versions);
    }
    return result;
  }
}
