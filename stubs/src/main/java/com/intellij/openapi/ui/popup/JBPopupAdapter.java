// Stand-in for the IDE host platform: a popup listener that does nothing.
package com.intellij.openapi.ui.popup;

public class JBPopupAdapter implements JBPopupListener {
  public void onClosed(LightweightWindowEvent event) {
  }
}
