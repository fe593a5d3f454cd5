// Stand-in for the IDE host platform: a set of shortcuts.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {
  Shortcut[] getShortcuts();
}
