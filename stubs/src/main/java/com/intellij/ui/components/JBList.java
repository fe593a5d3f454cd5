// Stand-in for the IDE host platform: the host's list component, a plain Swing list.
package com.intellij.ui.components;

import javax.swing.JList;
import javax.swing.ListModel;

public class JBList extends JList {
  public JBList(ListModel model) {
    super(model);
  }
}
