// Stand-in for the IDE host platform: a balloon message: a popup beside a point.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;
import java.util.Collections;
import javax.swing.JComponent;

public class Balloon {
  public enum Position {
    below, above, atLeft, atRight
  }

  private final JComponent myContent;

  Balloon(JComponent content) {
    myContent = content;
  }

  public void show(RelativePoint target, Position position) {
    new JBPopupFactory.MenuPopup(myContent, null, Collections.<JBPopupListener>emptyList()).show(target);
  }
}
