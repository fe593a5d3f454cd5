// Stand-in for the IDE host platform: builds a balloon message.
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public class BalloonBuilder {
  private final JComponent myContent;

  BalloonBuilder(JComponent content) {
    myContent = content;
  }

  public BalloonBuilder setHideOnClickOutside(boolean hide) {
    return this;
  }

  public Balloon createBalloon() {
    return new Balloon(myContent);
  }
}
