// Stand-in for the IDE host platform: tells an Activatable when a component is shown and hidden.
package com.intellij.util.ui.update;

import com.intellij.openapi.Disposable;
import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

public class UiNotifyConnector implements Disposable, HierarchyListener {
  private final Component myComponent;
  private Activatable myTarget;

  public UiNotifyConnector(Component component, Activatable target) {
    myComponent = component;
    myTarget = target;
    if (component.isShowing()) {
      showNotify();
    }
    component.addHierarchyListener(this);
  }

  public void hierarchyChanged(HierarchyEvent e) {
    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
      if (myComponent.isShowing()) showNotify(); else hideNotify();
    }
  }

  protected void showNotify() {
    if (myTarget != null) myTarget.showNotify();
  }

  protected void hideNotify() {
    if (myTarget != null) myTarget.hideNotify();
  }

  public void dispose() {
    myComponent.removeHierarchyListener(this);
    myTarget = null;
  }

  // Tells the target once, on the first show.
  public static class Once extends UiNotifyConnector {
    private boolean myShown;

    public Once(Component component, Activatable target) {
      super(component, target);
    }

    protected void showNotify() {
      if (myShown) return;
      myShown = true;
      super.showNotify();
      dispose();
    }

    protected void hideNotify() {
    }
  }
}
