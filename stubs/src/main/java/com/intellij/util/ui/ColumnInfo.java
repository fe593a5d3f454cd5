// Stand-in for the IDE host platform: one column of a ListTableModel.
package com.intellij.util.ui;

import java.util.Comparator;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import org.jetbrains.annotations.Nullable;

public abstract class ColumnInfo<Item, Aspect> {
  public static final ColumnInfo[] EMPTY_ARRAY = new ColumnInfo[0];

  private final String myName;

  public ColumnInfo(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  @Nullable
  public abstract Aspect valueOf(Item item);

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {
  }

  @Nullable
  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  @Nullable
  public TableCellEditor getEditor(Item item) {
    return null;
  }

  @Nullable
  public Comparator<Item> getComparator() {
    return null;
  }

  public Class getColumnClass() {
    return String.class;
  }

  public int getWidth(JTable table) {
    return -1;
  }

  @Nullable
  public String getPreferredStringValue() {
    return null;
  }

  public int getAdditionalWidth() {
    return 0;
  }

  @Nullable
  public String getTooltipText() {
    return null;
  }

  @Nullable
  public Icon getIcon() {
    return null;
  }

  public String toString() {
    return getName();
  }
}
