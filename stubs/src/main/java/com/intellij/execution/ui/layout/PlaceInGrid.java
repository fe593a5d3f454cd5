// Stand-in for the IDE host platform: where a content goes in a runner layout.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid {
  left, center, right, bottom
}
