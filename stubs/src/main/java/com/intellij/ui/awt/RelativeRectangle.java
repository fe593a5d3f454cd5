// Stand-in for the IDE host platform: a rectangle relative to a component.
package com.intellij.ui.awt;

import java.awt.Component;
import java.awt.Rectangle;

public class RelativeRectangle {
  private final Component myComponent;
  private final Rectangle myRectangle;

  public RelativeRectangle(Component component, Rectangle rectangle) {
    myComponent = component;
    myRectangle = rectangle;
  }

  public Component getComponent() {
    return myComponent;
  }

  public Rectangle getRectangle() {
    return myRectangle;
  }
}
