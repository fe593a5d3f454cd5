// Stand-in for the IDE host platform: a key or mouse shortcut.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
