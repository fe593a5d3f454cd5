/*
 * A panel that shows one line of text in a label pinned to its bottom edge, in separator-shadow
 * colour on the tree background; setText replaces that text later.
 */
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EmptyPanel extends JPanel {

  private final JLabel myLabel = new JLabel();

  public EmptyPanel(String text) {
    super(new BorderLayout());
    add(myLabel, BorderLayout.SOUTH);
    myLabel.setForeground(UIUtil.getSeparatorShadow());
    myLabel.setText(text);
    setBackground(UIUtil.getTreeTextBackground());
  }

  public void setText(String text) {
    myLabel.setText(text);
  }

  /**
   * Returns the panel itself, so it can be handed to any caller that expects a component.
   */
  public JComponent getComponent() {
    return this;
  }
}
