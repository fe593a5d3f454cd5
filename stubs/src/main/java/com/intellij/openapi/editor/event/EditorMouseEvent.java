// Stand-in for the IDE host platform: a mouse event in an editor.
package com.intellij.openapi.editor.event;

import com.intellij.openapi.editor.Editor;

import java.awt.event.MouseEvent;

public class EditorMouseEvent {
  private final Editor myEditor;
  private final MouseEvent myMouseEvent;

  public EditorMouseEvent(Editor editor, MouseEvent mouseEvent) {
    myEditor = editor;
    myMouseEvent = mouseEvent;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public MouseEvent getMouseEvent() {
    return myMouseEvent;
  }
}
