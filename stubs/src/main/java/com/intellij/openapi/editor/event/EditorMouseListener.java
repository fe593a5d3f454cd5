// Stand-in for the IDE host platform: hears of mouse clicks in an editor.
package com.intellij.openapi.editor.event;

public interface EditorMouseListener {
  void mouseClicked(EditorMouseEvent e);
}
