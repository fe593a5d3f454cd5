// Stand-in for the IDE host platform: where a tool window is docked.
package com.intellij.openapi.wm;

public class ToolWindowAnchor {
  public static final ToolWindowAnchor LEFT = new ToolWindowAnchor("left");
  public static final ToolWindowAnchor RIGHT = new ToolWindowAnchor("right");
  public static final ToolWindowAnchor BOTTOM = new ToolWindowAnchor("bottom");

  private final String myText;

  private ToolWindowAnchor(String text) {
    myText = text;
  }

  public String toString() {
    return myText;
  }
}
