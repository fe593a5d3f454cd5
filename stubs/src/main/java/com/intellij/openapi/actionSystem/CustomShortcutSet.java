// Stand-in for the IDE host platform: a fixed set of shortcuts.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet(new Shortcut[0]);

  private final Shortcut[] myShortcuts;

  public CustomShortcutSet(KeyStroke keyStroke) {
    this(new Shortcut[]{new KeyboardShortcut(keyStroke, null)});
  }

  public CustomShortcutSet(Shortcut... shortcuts) {
    myShortcuts = shortcuts;
  }

  public Shortcut[] getShortcuts() {
    return myShortcuts;
  }
}
