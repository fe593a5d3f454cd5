// Stand-in for the IDE host platform: how serious a notification is.
package com.intellij.notification;

public enum NotificationType {
  INFORMATION, WARNING, ERROR
}
