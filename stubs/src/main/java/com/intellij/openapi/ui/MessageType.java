// Stand-in for the IDE host platform: the kind of a balloon message, with its icon.
package com.intellij.openapi.ui;

import javax.swing.Icon;

public class MessageType {
  public static final MessageType ERROR = new MessageType(Messages.getErrorIcon());
  public static final MessageType INFO = new MessageType(Messages.getInformationIcon());
  public static final MessageType WARNING = new MessageType(Messages.getWarningIcon());

  private final Icon myIcon;

  private MessageType(Icon icon) {
    myIcon = icon;
  }

  public Icon getDefaultIcon() {
    return myIcon;
  }
}
