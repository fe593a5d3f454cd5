package com.intellij.persistence.run.ui;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import java.util.List;

/**
 * A table model whose columns can be hidden.
 */
public class FilteredListTableModel<T> extends ListTableModel<T> {
  public FilteredListTableModel(ColumnInfo[] columnInfos) {
    super(columnInfos);
    throw new UnsupportedOperationException("D10: the result table");
  }

  public FilteredListTableModel(ColumnInfo[] columnInfos, List<T> items, int selectedColumn) {
    super(columnInfos, items, selectedColumn);
    throw new UnsupportedOperationException("D10: the result table");
  }

  public ColumnInfo[] getOriginalColumnInfos() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void setColumnEnabled(ColumnInfo columnInfo, boolean enabled) {
    throw new UnsupportedOperationException("D10: the result table");
  }
}
