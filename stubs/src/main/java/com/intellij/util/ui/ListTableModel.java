// Stand-in for the IDE host platform: a table model over a list of items and their column infos.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.table.AbstractTableModel;

public class ListTableModel<Item> extends AbstractTableModel {
  private ColumnInfo[] myColumnInfos;
  private List<Item> myItems;

  public ListTableModel(ColumnInfo... columnInfos) {
    this(columnInfos, new ArrayList<Item>(), 0);
  }

  /**
   * The selectedColumn argument is ignored and rows keep their list order; the platform's
   * ListTableModel keeps it as the column to sort by.
   */
  public ListTableModel(ColumnInfo[] columnInfos, List<Item> items, int selectedColumn) {
    myColumnInfos = columnInfos;
    myItems = items;
  }

  public ColumnInfo[] getColumnInfos() {
    return myColumnInfos;
  }

  public void setColumnInfos(ColumnInfo[] columnInfos) {
    myColumnInfos = columnInfos;
    fireTableStructureChanged();
  }

  public List<Item> getItems() {
    return Collections.unmodifiableList(myItems);
  }

  public void setItems(List<Item> items) {
    myItems = items;
    fireTableDataChanged();
  }

  public int getRowCount() {
    return myItems.size();
  }

  public int getColumnCount() {
    return myColumnInfos.length;
  }

  public String getColumnName(int column) {
    return myColumnInfos[column].getName();
  }

  public Class getColumnClass(int column) {
    return myColumnInfos[column].getColumnClass();
  }

  public Item getItem(int row) {
    return myItems.get(row);
  }

  @SuppressWarnings("unchecked")
  public Object getValueAt(int row, int column) {
    return myColumnInfos[column].valueOf(myItems.get(row));
  }

  @SuppressWarnings("unchecked")
  public boolean isCellEditable(int row, int column) {
    return myColumnInfos[column].isCellEditable(myItems.get(row));
  }

  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    if (row < myItems.size()) {
      myColumnInfos[column].setValue(myItems.get(row), value);
      fireTableCellUpdated(row, column);
    }
  }


  public void addRow(Item item) {
    myItems.add(item);
    fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
  }

  public void removeRow(int index) {
    myItems.remove(index);
    fireTableRowsDeleted(index, index);
  }
}
