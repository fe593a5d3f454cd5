// Stand-in for the IDE host platform: is told when a box of a CheckBoxList is checked or cleared.
package com.intellij.ui;

public interface CheckBoxListListener {
  void checkBoxSelectionChanged(int index, boolean value);
}
