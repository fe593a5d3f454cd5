// Stand-in for the IDE host platform: the editor implementation.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Editor;
import java.awt.event.MouseWheelEvent;

public abstract class EditorImpl implements Editor {
  /**
   * Whether the wheel event asks to change the font size: the wheel with Ctrl held.
   */
  public static boolean isChangeFontSize(MouseWheelEvent e) {
    return e.isControlDown();
  }
}
