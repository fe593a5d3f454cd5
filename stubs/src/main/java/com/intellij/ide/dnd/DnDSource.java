// Stand-in for the IDE host platform: a drag source.
package com.intellij.ide.dnd;

import com.intellij.openapi.util.Pair;
import java.awt.Image;
import java.awt.Point;
import org.jetbrains.annotations.Nullable;

public interface DnDSource {
  boolean canStartDragging(DnDAction action, Point dragOrigin);

  DnDDragStartBean startDragging(DnDAction action, Point dragOrigin);

  @Nullable
  Pair<Image, Point> createDraggedImage(DnDAction action, Point dragOrigin);

  void dragDropEnd();

  void dropActionChanged(int gestureModifiers);
}
