// Stand-in for the IDE host platform: a drag-and-drop event.
package com.intellij.ide.dnd;

import com.intellij.ui.awt.RelativeRectangle;
import java.awt.Component;
import java.awt.Point;
import org.jetbrains.annotations.Nullable;

public interface DnDEvent {
  enum DropTargetHighlightingType {
    RECTANGLE, FILLED_RECTANGLE, TEXT
  }

  Point getPointOn(Component component);

  void setDropPossible(boolean possible, @Nullable String expectedResult);

  void setHighlighting(RelativeRectangle rectangle, DropTargetHighlightingType type);

  boolean delegateUpdateTo(DnDTarget target);

  void delegateDropTo(DnDTarget target);

  Object getAttachedObject();
}
