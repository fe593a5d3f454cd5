// Stand-in for the IDE host platform: told when a popup closes.
package com.intellij.openapi.ui.popup;

public interface JBPopupListener {
  void onClosed(LightweightWindowEvent event);
}
