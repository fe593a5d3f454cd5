// Stand-in for the IDE host platform: a list model over the items given.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionListModel extends AbstractListModel {
  private final List<Object> myItems;

  public CollectionListModel(Object... items) {
    myItems = new ArrayList<Object>(Arrays.asList(items));
  }

  public int getSize() {
    return myItems.size();
  }

  public Object getElementAt(int index) {
    return myItems.get(index);
  }
}
