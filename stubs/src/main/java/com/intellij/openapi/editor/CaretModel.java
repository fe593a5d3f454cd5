// Stand-in for the IDE host platform: where an editor's caret stands.
package com.intellij.openapi.editor;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);
}
