// Stand-in for the IDE host platform: a table over a ListTableModel; each column's info gives its renderer, editor and
// the comparator of row items that its header click sorts by.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import javax.swing.DefaultRowSorter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import org.jetbrains.annotations.Nullable;

public class TableView<Item> extends JBTable {
  public TableView() {
    this(new ListTableModel<Item>(ColumnInfo.EMPTY_ARRAY));
  }

  public TableView(ListTableModel<Item> model) {
    super(model);
    setRowSorter(new ItemSorter<Item>(model));
  }

  public void setModel(ListTableModel<Item> model) {
    super.setModel(model);
    setRowSorter(new ItemSorter<Item>(model));
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)super.getModel();
  }

  @SuppressWarnings("unchecked")
  public TableCellRenderer getCellRenderer(int row, int column) {
    ColumnInfo info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellRenderer renderer = info.getRenderer(getListTableModel().getItem(convertRowIndexToModel(row)));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  @SuppressWarnings("unchecked")
  public TableCellEditor getCellEditor(int row, int column) {
    ColumnInfo info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellEditor editor = info.getEditor(getListTableModel().getItem(convertRowIndexToModel(row)));
    return editor != null ? editor : super.getCellEditor(row, column);
  }

  public List<Item> getSelectedObjects() {
    List<Item> result = new ArrayList<Item>();
    for (int row : getSelectedRows()) {
      result.add(getListTableModel().getItem(convertRowIndexToModel(row)));
    }
    return result;
  }

  @Nullable
  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getListTableModel().getItem(convertRowIndexToModel(row));
  }


  /**
   * Gives each column the width its column info asks for, where it asks for one.
   */
  public void updateColumnSizes() {
    // Only getWidth is consulted in this stub, whereas the platform also sizes columns from the
    // column info's preferred or longest string value.
    ColumnInfo[] infos = getListTableModel().getColumnInfos();
    for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
      int width = infos[convertColumnIndexToModel(i)].getWidth(this);
      if (width > 0) {
        getColumnModel().getColumn(i).setPreferredWidth(width);
      }
    }
  }

  /**
   * Sorts the rows by their items, with the comparator of the column's info; a column without one does not sort.
   */
  private static class ItemSorter<Item> extends DefaultRowSorter<ListTableModel<Item>, Integer> {
    private final ListTableModel<Item> myModel;

    ItemSorter(final ListTableModel<Item> model) {
      myModel = model;
      setModelWrapper(new ModelWrapper<ListTableModel<Item>, Integer>() {
        public ListTableModel<Item> getModel() {
          return model;
        }

        public int getColumnCount() {
          return model.getColumnCount();
        }

        public int getRowCount() {
          return model.getRowCount();
        }

        public Object getValueAt(int row, int column) {
          return model.getItem(row);
        }

        public Integer getIdentifier(int row) {
          return row;
        }
      });
    }

    public Comparator<?> getComparator(int column) {
      return myModel.getColumnInfos()[column].getComparator();
    }

    public boolean isSortable(int column) {
      return column < myModel.getColumnCount() && getComparator(column) != null;
    }

    protected boolean useToString(int column) {
      return false;
    }
  }
}
