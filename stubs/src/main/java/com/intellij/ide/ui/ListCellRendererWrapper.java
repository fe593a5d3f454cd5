// Stand-in for the IDE host platform: a list cell renderer that sets the text and icon a subclass gives each value.
package com.intellij.ide.ui;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;

public abstract class ListCellRendererWrapper<T> implements ListCellRenderer {
  private final ListCellRenderer myDefault;
  private String myText;
  private Icon myIcon;

  public ListCellRendererWrapper(ListCellRenderer listCellRenderer) {
    myDefault = listCellRenderer;
  }

  public abstract void customize(JList list, T value, int index, boolean selected, boolean hasFocus);

  public void setText(String text) {
    myText = text;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  @SuppressWarnings("unchecked")
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {
    myText = null;
    myIcon = null;
    customize(list, (T)value, index, selected, hasFocus);
    final Component component = myDefault.getListCellRendererComponent(list, value, index, selected, hasFocus);
    if (component instanceof JLabel) {
      ((JLabel)component).setText(myText);
      ((JLabel)component).setIcon(myIcon);
    }
    return component;
  }
}
