// Stand-in for the IDE host platform: a tool window panel with a toolbar above the content.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SimpleToolWindowPanel extends JPanel {
  private final boolean myVertical;

  public SimpleToolWindowPanel(boolean vertical) {
    super(new BorderLayout());
    myVertical = vertical;
  }

  public void setToolbar(JComponent toolbar) {
    add(toolbar, myVertical ? BorderLayout.NORTH : BorderLayout.WEST);
  }

  public void setContent(JComponent content) {
    add(content, BorderLayout.CENTER);
  }
}
