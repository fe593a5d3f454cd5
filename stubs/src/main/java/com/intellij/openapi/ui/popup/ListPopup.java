// Stand-in for the IDE host platform: a popup with a list.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
  ListPopupStep getListStep();
}
