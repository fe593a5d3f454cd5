// Stand-in for the IDE host platform: the host's list component, a plain Swing list.
package com.intellij.ui.components;

import java.util.Collection;
import javax.swing.JList;
import javax.swing.ListModel;

public class JBList extends JList {
  public JBList(Collection items) {
    super(items.toArray());
  }

  public JBList(ListModel model) {
    super(model);
  }
}
