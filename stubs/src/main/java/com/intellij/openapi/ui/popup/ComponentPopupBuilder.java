// Stand-in for the IDE host platform: builds a popup around a component.
package com.intellij.openapi.ui.popup;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComponentPopupBuilder {
  private final JComponent myComponent;
  private final List<JBPopupListener> myListeners = new ArrayList<JBPopupListener>();
  private String myTitle;

  ComponentPopupBuilder(JComponent component) {
    myComponent = component;
  }

  public ComponentPopupBuilder setTitle(String title) {
    myTitle = title;
    return this;
  }

  /**
   * This setter and the three below ignore their argument in this stub; the platform builder
   * applies each to the popup it creates.
   */
  public ComponentPopupBuilder setMovable(boolean movable) {
    return this;
  }

  public ComponentPopupBuilder setResizable(boolean resizable) {
    return this;
  }

  public ComponentPopupBuilder setCancelOnClickOutside(boolean cancel) {
    return this;
  }

  public ComponentPopupBuilder setCancelKeyEnabled(boolean enabled) {
    return this;
  }

  public ComponentPopupBuilder addListener(JBPopupListener listener) {
    myListeners.add(listener);
    return this;
  }

  public JBPopup createPopup() {
    JComponent content = myComponent;
    if (myTitle != null) {
      content = new JPanel(new BorderLayout());
      content.add(new JLabel(myTitle), BorderLayout.NORTH);
      content.add(myComponent, BorderLayout.CENTER);
    }
    return new JBPopupFactory.MenuPopup(content, null, myListeners);
  }
}
