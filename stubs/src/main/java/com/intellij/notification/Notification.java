// Stand-in for the IDE host platform: a message to the user, in a group.
package com.intellij.notification;

import java.awt.Window;

public class Notification {
  private final String myGroupId;
  private final String myTitle;
  private final String myContent;
  private final NotificationType myType;
  private final NotificationListener myListener;
  private boolean myExpired;
  private Window myBalloon;

  public Notification(String groupId, String title, String content, NotificationType type) {
    this(groupId, title, content, type, null);
  }

  public Notification(String groupId, String title, String content, NotificationType type, NotificationListener listener) {
    myListener = listener;
    myGroupId = groupId;
    myTitle = title;
    myContent = content;
    myType = type;
  }

  public NotificationListener getListener() {
    return myListener;
  }

  public String getGroupId() {
    return myGroupId;
  }

  public String getTitle() {
    return myTitle;
  }

  public String getContent() {
    return myContent;
  }

  public NotificationType getType() {
    return myType;
  }

  /**
   * Closes the notification's window, if it shows; an expired notification stays closed.
   */
  public void expire() {
    myExpired = true;
    if (myBalloon != null) {
      myBalloon.dispose();
    }
  }

  public boolean isExpired() {
    return myExpired;
  }

  /**
   * The balloon here is an AWT Window, which is disposed; the platform class keeps a Balloon and
   * hides it.
   */
  void setBalloon(Window balloon) {
    myBalloon = balloon;
    if (myExpired) {
      balloon.dispose();
    }
  }
}
