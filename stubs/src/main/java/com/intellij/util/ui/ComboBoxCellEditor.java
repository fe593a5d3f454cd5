// Stand-in for the IDE host platform: a table cell editor with a combo box.
package com.intellij.util.ui;

import java.awt.Component;
import java.util.List;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public abstract class ComboBoxCellEditor extends DefaultCellEditor {
  public ComboBoxCellEditor() {
    super(new JComboBox());
  }

  protected abstract List<String> getComboBoxItems();

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    JComboBox comboBox = (JComboBox)editorComponent;
    comboBox.removeAllItems();
    for (String item : getComboBoxItems()) {
      comboBox.addItem(item);
    }
    comboBox.setSelectedItem(value);
    return comboBox;
  }
}
