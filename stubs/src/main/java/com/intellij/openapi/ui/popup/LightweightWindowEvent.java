// Stand-in for the IDE host platform: a popup event.
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
  private final JBPopup myPopup;

  public LightweightWindowEvent(JBPopup popup) {
    myPopup = popup;
  }

  public JBPopup asPopup() {
    return myPopup;
  }
}
