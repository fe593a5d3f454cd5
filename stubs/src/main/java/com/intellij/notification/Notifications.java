// Stand-in for the IDE host platform: notifications are published on TOPIC of the application's message bus and shown
// in a plain non-modal window, whose links call the notification's listener, unless the application is headless or in unit-test mode.
package com.intellij.notification;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public interface Notifications {
  Topic<Notifications> TOPIC = new Topic<Notifications>("Notifications", Notifications.class);

  void notify(Notification notification);

  class Bus {
    private Bus() {
    }

    public static void notify(Notification notification, Project project) {
      notify(notification, NotificationDisplayType.BALLOON, project);
    }

    public static void notify(Notification notification) {
      notify(notification, NotificationDisplayType.BALLOON, null);
    }

    /**
     * The display type and project are ignored in this stub, which shows every notification the
     * same way, as a non-modal dialog rather than the platform's balloon or tool-window entry.
     */
    public static void notify(final Notification notification, NotificationDisplayType displayType, Project project) {
      final Application application = ApplicationManager.getApplication();
      application.getMessageBus().syncPublisher(TOPIC).notify(notification);
      if (!application.isUnitTestMode() && !application.isHeadlessEnvironment()) {
        application.invokeLater(new Runnable() {
          public void run() {
            final int type = notification.getType() == NotificationType.ERROR ? JOptionPane.ERROR_MESSAGE
                             : notification.getType() == NotificationType.WARNING ? JOptionPane.WARNING_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
            // the text's links go to the notification's listener
            final JEditorPane text = new JEditorPane("text/html", "<html>" + notification.getContent() + "</html>");
            text.setEditable(false);
            text.setOpaque(false);
            text.addHyperlinkListener(new HyperlinkListener() {
              public void hyperlinkUpdate(HyperlinkEvent e) {
                if (notification.getListener() != null) {
                  notification.getListener().hyperlinkUpdate(notification, e);
                }
              }
            });
            final JDialog dialog = new JOptionPane(text, type).createDialog(notification.getTitle());
            dialog.setModal(false);
            notification.setBalloon(dialog);
            dialog.setVisible(true);
          }
        });
      }
    }
  }
}
