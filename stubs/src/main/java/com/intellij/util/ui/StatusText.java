// Stand-in for the IDE host platform: the text an empty component shows.
package com.intellij.util.ui;

import javax.swing.JComponent;

public class StatusText {
  private final JComponent myOwner;
  private String myText = "";

  public StatusText(JComponent owner) {
    myOwner = owner;
  }

  public String getText() {
    return myText;
  }

  public StatusText setText(String text) {
    myText = text == null ? "" : text;
    myOwner.repaint();
    return this;
  }
}
