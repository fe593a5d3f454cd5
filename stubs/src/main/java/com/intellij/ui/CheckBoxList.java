// Stand-in for the IDE host platform: a list of check boxes (its model holds the JCheckBox of each row); a click on a
// row or the space key toggles the box and tells the listener. Each row is drawn with the box createCheckBox() gives.
package com.intellij.ui;

import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class CheckBoxList extends JList {
  private final CheckBoxListListener myListener;
  private JCheckBox myRendered;

  public CheckBoxList() {
    this(null);
  }

  public CheckBoxList(@Nullable CheckBoxListListener listener) {
    super(new DefaultListModel());
    myListener = listener;
    setCellRenderer(new ListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        myRendered = (JCheckBox)value;
        final JCheckBox checkBox = createCheckBox();
        checkBox.setBackground(isSelected ? UIManager.getColor("List.selectionBackground") : getBackground());
        checkBox.setOpaque(true);
        return checkBox;
      }
    });
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        toggle(locationToIndex(e.getPoint()));
      }
    });
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE) {
          toggle(getSelectedIndex());
        }
      }
    });
  }

  /**
   * The box of the row being drawn.
   */
  protected JCheckBox createCheckBox() {
    return myRendered;
  }

  private void toggle(int index) {
    if (index < 0 || index >= getModel().getSize()) {
      return;
    }
    final JCheckBox checkBox = (JCheckBox)getModel().getElementAt(index);
    checkBox.setSelected(!checkBox.isSelected());
    repaint();
    if (myListener != null) {
      myListener.checkBoxSelectionChanged(index, checkBox.isSelected());
    }
  }
}
