// Stand-in for the IDE host platform: told when a link in a notification is clicked.
package com.intellij.notification;

import javax.swing.event.HyperlinkEvent;
import org.jetbrains.annotations.NotNull;

public interface NotificationListener {
  void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event);
}
