// Stand-in for the IDE host platform: a mouse listener of an editor that does nothing unless overridden.
package com.intellij.openapi.editor.event;

public abstract class EditorMouseAdapter implements EditorMouseListener {
  public void mouseClicked(EditorMouseEvent e) {
  }
}
