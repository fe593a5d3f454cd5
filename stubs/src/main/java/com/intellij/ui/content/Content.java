// Stand-in for the IDE host platform: a tab of a tool window: a component, a name and what is disposed with it.
package com.intellij.ui.content;

import com.intellij.openapi.Disposable;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import org.jetbrains.annotations.Nullable;

/**
 * Content is a concrete class in this stub, whereas in the platform it is an interface.
 */
public class Content {
  private final JComponent myComponent;
  private final String myDisplayName;
  private ContentManager myManager;
  private Disposable myDisposer;
  private boolean myCloseable = true;

  public Content(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  @Nullable
  public ContentManager getManager() {
    return myManager;
  }

  void setManager(ContentManager manager) {
    myManager = manager;
  }

  public boolean isValid() {
    return myManager != null;
  }

  public boolean isSelected() {
    return myManager != null && myManager.getComponent() instanceof JTabbedPane &&
           ((JTabbedPane)myManager.getComponent()).getSelectedComponent() == myComponent;
  }

  public void setDisposer(Disposable disposer) {
    myDisposer = disposer;
  }

  public Disposable getDisposer() {
    return myDisposer;
  }

  public void setCloseable(boolean closeable) {
    myCloseable = closeable;
  }

  public boolean isCloseable() {
    return myCloseable;
  }
}
