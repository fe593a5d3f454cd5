// Stand-in for the IDE host platform: an editor's selection.
package com.intellij.openapi.editor;

public interface SelectionModel {
  int getSelectionStart();

  int getSelectionEnd();

  boolean hasSelection();

  String getSelectedText();

  void setSelection(int startOffset, int endOffset);

  void removeSelection();
}
