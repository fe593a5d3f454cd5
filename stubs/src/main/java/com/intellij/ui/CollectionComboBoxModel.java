// Stand-in for the IDE host platform: a combo box model over a list.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.List;

public class CollectionComboBoxModel extends AbstractListModel implements ComboBoxModel {
  private final List myItems;
  private Object mySelection;

  public CollectionComboBoxModel(List items, Object selection) {
    myItems = items;
    mySelection = selection;
  }

  public int getSize() {
    return myItems.size();
  }

  public Object getElementAt(int index) {
    return myItems.get(index);
  }

  public void setSelectedItem(Object item) {
    mySelection = item;
    fireContentsChanged(this, -1, -1);
  }

  public Object getSelectedItem() {
    return mySelection;
  }


  /**
   * Tells the listeners that the list changed.
   */
  public void update() {
    fireContentsChanged(this, -1, -1);
  }
}
