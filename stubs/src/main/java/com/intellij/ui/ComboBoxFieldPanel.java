// Stand-in for the IDE host platform: a labelled editable combo box.
package com.intellij.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JComboBox;

public class ComboBoxFieldPanel extends AbstractFieldPanel {
  private final JComboBox myComboBox;

  public ComboBoxFieldPanel() {
    this(new JComboBox());
  }

  private ComboBoxFieldPanel(JComboBox comboBox) {
    super(comboBox);
    myComboBox = comboBox;
    myComboBox.setEditable(true);
    myComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        fireChanged();
      }
    });
  }

  public JComboBox getComboBox() {
    return myComboBox;
  }

  public String getText() {
    Object item = myComboBox.isEditable() ? myComboBox.getEditor().getItem() : myComboBox.getSelectedItem();
    return item == null ? "" : item.toString();
  }

  public void setText(String text) {
    myComboBox.setSelectedItem(text);
  }
}
