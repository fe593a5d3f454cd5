// Stand-in for the IDE host platform: shortcut texts.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

public class KeymapUtil {
  private KeymapUtil() {
  }

  public static String getShortcutText(Shortcut shortcut) {
    if (shortcut instanceof KeyboardShortcut) {
      // Any second keystroke is left out; the platform's text shows both keystrokes.
      KeyStroke keyStroke = ((KeyboardShortcut)shortcut).getFirstKeyStroke();
      String modifiers = KeyEvent.getKeyModifiersText(keyStroke.getModifiers());
      return (modifiers.length() > 0 ? modifiers + "+" : "") + KeyEvent.getKeyText(keyStroke.getKeyCode());
    }
    return shortcut.toString();
  }
}
