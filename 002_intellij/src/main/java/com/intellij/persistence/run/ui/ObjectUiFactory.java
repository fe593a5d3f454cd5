package com.intellij.persistence.run.ui;

import com.intellij.persistence.run.TabularDataHandler;
import java.util.Comparator;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import org.jetbrains.annotations.Nullable;

/**
 * The renderers, editors and comparators of a result table's columns.
 */
public class ObjectUiFactory {
  public ObjectUiFactory(TableResultPanel panel) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public TableCellRenderer createRenderer(TabularDataHandler.Column column) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  @Nullable
  public TableCellEditor createEditor(TabularDataHandler.Column column) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  @Nullable
  public Comparator<Object> createComparator(TabularDataHandler.Column column) {
    throw new UnsupportedOperationException("D10: the result table");
  }
}
