/*
 * A list table model that hides chosen columns while remembering the full array given at
 * construction; each enable or disable rebuilds the visible columns from that full array.
 */
package com.intellij.persistence.run.ui;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A table model whose columns can be hidden: its column infos are the enabled ones, in their original order.
 */
public class FilteredListTableModel<T> extends ListTableModel<T> {
  private final ColumnInfo[] myOriginalColumnInfos;
  private final Set<ColumnInfo> myDisabled = new HashSet<ColumnInfo>();

  public FilteredListTableModel(ColumnInfo[] columnInfos) {
    super(columnInfos);
    myOriginalColumnInfos = columnInfos;
  }

  public FilteredListTableModel(ColumnInfo[] columnInfos, List<T> items, int selectedColumn) {
    super(columnInfos, items, selectedColumn);
    myOriginalColumnInfos = columnInfos;
  }

  public ColumnInfo[] getOriginalColumnInfos() {
    return myOriginalColumnInfos;
  }

  public void setColumnEnabled(ColumnInfo columnInfo, boolean enabled) {
    // Returns without rebuilding when nothing changes: remove is false for a column that was not
    // hidden, and add is false for one already hidden.
    if (enabled ? !myDisabled.remove(columnInfo) : !myDisabled.add(columnInfo)) return;
    final List<ColumnInfo> infos = new ArrayList<ColumnInfo>();
    // With A, B, C, hiding B gives A, C, and showing B again gives A, B, C, not A, C, B.
    for (ColumnInfo info : myOriginalColumnInfos) {
      if (!myDisabled.contains(info)) infos.add(info);
    }
    setColumnInfos(infos.toArray(new ColumnInfo[infos.size()]));
  }
}
