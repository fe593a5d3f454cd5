// Stand-in for the IDE host platform: a two-part split pane.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class Splitter extends JPanel {
  private final JSplitPane mySplitPane;

  public Splitter(boolean vertical, float proportion) {
    super(new BorderLayout());
    mySplitPane = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
    mySplitPane.setResizeWeight(proportion);
    add(mySplitPane, BorderLayout.CENTER);
  }

  public void setFirstComponent(JComponent component) {
    mySplitPane.setLeftComponent(component);
  }

  public void setSecondComponent(JComponent component) {
    mySplitPane.setRightComponent(component);
  }

  /**
   * Ignored in this stub; the platform Splitter then keeps each side at least at its minimum size.
   */
  public void setHonorComponentsMinimumSize(boolean honor) {
  }

  public void setShowDividerControls(boolean show) {
    mySplitPane.setOneTouchExpandable(show);
  }
}
