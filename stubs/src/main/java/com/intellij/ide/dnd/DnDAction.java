// Stand-in for the IDE host platform: the kind of a drag: copy, move, link.
package com.intellij.ide.dnd;

public enum DnDAction {
  ADD, COPY, MOVE, LINK
}
