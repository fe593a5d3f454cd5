// Stand-in for the IDE host platform: how an action shows: text, enabled, visible.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public class Presentation {
  private String myText;
  private String myDescription;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public String getText() {
    return myText;
  }

  /**
   * Stores the text as given, while the platform's setText also takes a mnemonic marker out of it.
   */
  public void setText(String text) {
    myText = text;
  }

  public String getDescription() {
    return myDescription;
  }

  public void setDescription(String description) {
    myDescription = description;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public boolean isVisible() {
    return myVisible;
  }

  public void setVisible(boolean visible) {
    myVisible = visible;
  }


  public Presentation clone() {
    Presentation copy = new Presentation();
    copy.setText(getText());
    copy.setDescription(getDescription());
    copy.setIcon(getIcon());
    copy.setEnabled(isEnabled());
    copy.setVisible(isVisible());
    return copy;
  }
}
