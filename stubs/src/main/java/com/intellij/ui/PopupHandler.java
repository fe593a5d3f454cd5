// Stand-in for the IDE host platform: shows a context menu on a right click.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;

public abstract class PopupHandler extends MouseAdapter {
  public abstract void invokePopup(Component comp, int x, int y);

  public void mousePressed(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  public void mouseReleased(MouseEvent e) {
    if (e.isPopupTrigger()) invokePopup(e.getComponent(), e.getX(), e.getY());
  }

  public static void installPopupHandler(JComponent component, final ActionGroup group, final String place, final ActionManager actionManager) {
    component.addMouseListener(new PopupHandler() {
      public void invokePopup(Component comp, int x, int y) {
        actionManager.createActionPopupMenu(place, group).getComponent().show(comp, x, y);
      }
    });
  }
}
