// Stand-in for the IDE host platform: a label of coloured text fragments with an icon.
package com.intellij.ui;

import javax.swing.JLabel;

public class SimpleColoredComponent extends JLabel {
  private final StringBuilder myText = new StringBuilder();

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  /**
   * In this stub the whole label takes a single foreground, the last non-null colour given, and
   * the style is ignored, whereas the platform paints each fragment in its own attributes.
   */
  public void append(String fragment, SimpleTextAttributes attributes) {
    myText.append(fragment);
    setText(myText.toString());
    if (attributes.getFgColor() != null) {
      setForeground(attributes.getFgColor());
    }
  }

  public void clear() {
    myText.setLength(0);
    setText("");
    setIcon(null);
  }

  public String toString() {
    return myText.toString();
  }


  public void append(String fragment, SimpleTextAttributes attributes, boolean isMainText) {
    append(fragment, attributes);
  }
}
