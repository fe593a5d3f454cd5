// Stand-in for the IDE host platform: type-to-select in a list: Swing's own prefix search.
package com.intellij.ui;

import com.intellij.util.containers.Convertor;

import javax.swing.JList;

public class ListSpeedSearch extends SpeedSearchBase<JList> {
  public ListSpeedSearch(JList list, Convertor<Object, String> convertor) {
    super(list);
  }
}
