// Stand-in for the IDE host platform: a labelled password field.
package com.intellij.ui;

import javax.swing.JPasswordField;

public class PasswordFieldPanel extends FieldPanel {
  public PasswordFieldPanel() {
    super(new JPasswordField(30));
  }

  public String getText() {
    return new String(((JPasswordField)getTextField()).getPassword());
  }
}
