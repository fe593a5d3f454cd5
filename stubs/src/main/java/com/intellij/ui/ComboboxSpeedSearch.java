// Stand-in for the IDE host platform: type-to-select in a combo box: Swing's key selection by the text the subclass gives.
package com.intellij.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ComboboxSpeedSearch {
  public ComboboxSpeedSearch(final JComboBox comboBox) {
    comboBox.setKeySelectionManager(new JComboBox.KeySelectionManager() {
      public int selectionForKey(char key, ComboBoxModel model) {
        String prefix = String.valueOf(key).toLowerCase();
        for (int i = 0; i < model.getSize(); i++) {
          String text = getElementText(model.getElementAt(i));
          if (text != null && text.toLowerCase().startsWith(prefix)) return i;
        }
        return -1;
      }
    });
  }

  protected String getElementText(Object element) {
    return element == null ? null : element.toString();
  }
}
