/*
 * Posts an information notification about missing database drivers. Its link opens the driver
 * download dialog for the data sources in the given map, and the notification expires once that
 * dialog ends with OK.
 */
package com.intellij.persistence.database.rails.ui;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.DataSourceInfoProvider.DataSourceInfo;

import java.util.Map;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import static org.jetbrains.plugins.ruby.RBundle.message;

public class MissingDriversNotification extends Notification {
  @NonNls
  private static final String NOTIFICATION_ID = "Rails Data Sources Detector";
  private final Map<String, DataSourceInfo> myArtifacts;

  public MissingDriversNotification(final Project project, final Map<String, DataSourceInfo> artifacts) {
    super(NOTIFICATION_ID, message("db.missing.drivers.notification.title"), message("db.missing.drivers.notification"),
          NotificationType.INFORMATION, new NotificationListener() {
      public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
        // Hover enter and exit events also arrive here, and only a click opens the dialog.
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
        // Only the map's values reach the dialog; the keys stay available through getArtifacts.
        final DbDriversDownloader downloader = new DbDriversDownloader(project, artifacts.values());
        downloader.show();
        if (downloader.isOK()) {
          // On cancel the notification stays, so the link can be used again.
          notification.expire();
        }
      }
    });
    myArtifacts = artifacts;
  }

  public Map<String, DataSourceInfo> getArtifacts() {
    return myArtifacts;
  }
}
