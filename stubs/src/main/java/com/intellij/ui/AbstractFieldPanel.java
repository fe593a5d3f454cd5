// Stand-in for the IDE host platform: a label, an input component and an optional browse button; a change listener hears every edit.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractFieldPanel extends JPanel {
  private final JComponent myComponent;
  private final JLabel myLabel = new JLabel();
  private ActionListener myBrowseButtonActionListener;
  private Runnable myChangeListener;

  protected AbstractFieldPanel(JComponent component) {
    super(new BorderLayout());
    myComponent = component;
  }

  public abstract String getText();

  public abstract void setText(String text);

  public void setLabelText(String text) {
    // the text may carry a mnemonic: &x
    int index = text.indexOf('&');
    myLabel.setText(index < 0 ? text : text.substring(0, index) + text.substring(index + 1));
    if (index >= 0 && index + 1 < text.length()) {
      myLabel.setDisplayedMnemonic(text.charAt(index + 1));
    }
    myLabel.setLabelFor(myComponent);
  }

  public JLabel getFieldLabel() {
    return myLabel;
  }

  public void setBrowseButtonActionListener(ActionListener listener) {
    myBrowseButtonActionListener = listener;
  }

  public Runnable getChangeListener() {
    return myChangeListener;
  }

  public void setChangeListener(Runnable changeListener) {
    myChangeListener = changeListener;
  }

  protected void fireChanged() {
    if (myChangeListener != null) myChangeListener.run();
  }

  /**
   * Lays out the label, the input component and, when a browse listener is set, a "..." button.
   */
  public void createComponent() {
    removeAll();
    if (myLabel.getText() != null && myLabel.getText().length() > 0) {
      add(myLabel, BorderLayout.NORTH);
    }
    add(myComponent, BorderLayout.CENTER);
    if (myBrowseButtonActionListener != null) {
      JButton browse = new JButton("...");
      browse.addActionListener(myBrowseButtonActionListener);
      add(browse, BorderLayout.EAST);
    }
  }
}
