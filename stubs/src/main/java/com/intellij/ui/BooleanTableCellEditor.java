// Stand-in for the IDE host platform: a check box table cell editor.
package com.intellij.ui;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

public class BooleanTableCellEditor extends DefaultCellEditor {
  public BooleanTableCellEditor() {
    super(new JCheckBox());
    ((JCheckBox)editorComponent).setHorizontalAlignment(SwingConstants.CENTER);
  }
}
