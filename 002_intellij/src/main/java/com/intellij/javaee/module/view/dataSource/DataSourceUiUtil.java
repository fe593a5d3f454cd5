/*
 * Provides shared helpers for data-source screens: refreshing a data source's metadata under a
 * progress task and reporting the outcome, showing a message as a tool-window balloon or a
 * notification, and reading JDBC vendor presets from an XML resource. refreshDatasource picks a
 * background or modal task from the current modality, then routes the resulting message through
 * showNotification or a message dialog. loadVendorsInfo builds VendorInfo holders and fills their
 * lists after construction.
 */
package com.intellij.javaee.module.view.dataSource;

import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class DataSourceUiUtil {
  public static final Logger LOG = Logger.getInstance("com.intellij.javaee.module.view.dataSource.DataSourceUiUtil");
  /**
   * Absolute classpath path of the vendor presets read by loadVendorsInfo.
   */
  public static final String URL_TEMPLATES_LOCATION = "/com/intellij/javaee/module/view/dataSource/jdbcVendors.xml";

  private DataSourceUiUtil(){}

  /**
   * Reloads metadata, optionally with tables and their details, and reports the outcome.
   * refreshMetaData returns null on success and an error message otherwise, and messageRef carries
   * that string to the success handler. In background mode it returns true without waiting; in
   * modal mode it returns false only when an error came back and no tables are loaded.
   */
  public static boolean refreshDatasource(final Project project,
                                          final DataSource dataSource,
                                          final boolean loadTables,
                                          final boolean loadTableDetails) {
    // Background mode is used only outside any modal dialog; inside one, a modal task runs and a
    // message dialog reports the result.
    final boolean backgroundable = ApplicationManager.getApplication().getCurrentModalityState() == ModalityState.NON_MODAL;
    final Ref<String> messageRef = Ref.create(null);
    final String title = DatabaseMessages.message("message.title.connect.to.datasource");
    final Runnable successRunnable = new Runnable() {
      public void run() {
        // The data source manager is updated even when the refresh returned an error.
        DataSourceManager.getInstance(project).updateDataSource(dataSource);
        final boolean isError = !messageRef.isNull();
        // The message is the error text; otherwise the loaded-table count when tables were
        // requested; otherwise the product, driver and JDBC versions.
        final String message = isError ? messageRef.get() : loadTables ? DatabaseMessages
          .message("message.text.edit.datasource.0.tables.loaded.from.1", dataSource.getTables().size(), dataSource.getName())
                                                                       : DatabaseMessages
                                                                         .message("message.text.edit.datasource.connection.successful",
                                                                                  dataSource.getDatabaseProductName(),
                                                                                  dataSource.getDatabaseProductVersion(),
                                                                                  dataSource.getDriverVersion(),
                                                                                  dataSource.getJDBCVersion());
        if (backgroundable) {
          showNotification(project, title, message, isError);
        }
        else {
          Messages.showMessageDialog(message, isError ? DatabaseMessages.message("message.title.connection.error") : title, isError
                                                                                                                           ? Messages
            .getErrorIcon() : Messages.getInformationIcon());
        }
      }
    };
    Task task = backgroundable ? new Task.Backgroundable(project, title, true) {
      // Set in run and used by onCancel; it watches for the project closing while the connection
      // is active.
      ProjectCloseListener myListener;

      public void onSuccess() {
        successRunnable.run();
      }

      public void onCancel() {
        myListener.scheduleProjectCloseIfRequested();
      }

      public void run(@NotNull ProgressIndicator indicator) {
        myListener = new ProjectCloseListener(getProject(), indicator, DatabaseMessages.message("message.title.connect.to.datasource"),
                                              DatabaseMessages.message("warning.title.database.connection.active.on.project.close"));
        try {
          // The listener is registered only while the refresh runs and is removed in finally, even
          // if refreshMetaData throws.
          ProjectManager.getInstance().addProjectManagerListener(myListener);
          messageRef.set(dataSource.refreshMetaData(project, null, loadTables, loadTableDetails));
        }
        finally {
          ProjectManager.getInstance().removeProjectManagerListener(myListener);
        }
      }

      public boolean shouldStartInBackground() {
        // Returning false starts the task in a foreground progress window rather than straight in
        // the status bar.
        return false;
      }
    } :

                new Task.Modal(project, title, true) {
                  public void onSuccess() {
                    successRunnable.run();
                  }

                  public void run(@NotNull ProgressIndicator indicator) {
                    messageRef.set(dataSource.refreshMetaData(project, null, loadTables, loadTableDetails));
                  }
                };
    ProgressManager.getInstance().run(task);

    // The modal task has finished by this point, so messageRef holds its outcome; in background
    // mode the task may still be running, so true is returned.
    return backgroundable || messageRef.isNull() || !dataSource.getTables().isEmpty();
  }

  public static void showNotification(final Project project, final String title, final String message, final boolean error) {
    // Messages over 120 characters are cut to 120 and end with a 'more' link that opens the full
    // text in a dialog; for example, a 300-character error shows its first 120 characters plus the
    // link.
    final boolean truncate = message.length() > 120;
    String baloonMessage =
      truncate ? message.substring(0, 120) + " ... " +
                 "<a href=\"more\">" + DatabaseMessages.message("message.hyperlink.click.for.more") + "</a>"
                 : message;
    final Runnable showFullMessageRunnable = new Runnable() {
      public void run() {
        Messages.showMessageDialog(message, error ? DatabaseMessages.message("message.title.connection.error") : title, error
                                                                                                                      ? Messages
          .getErrorIcon() : Messages.getInformationIcon());
      }
    };

    final ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
    // When the database tool window is registered, the message appears as a balloon on it;
    // otherwise it goes to the Database notification group. In both cases a link listener exists
    // only for truncated messages.
    final ToolWindow toolWindow = toolWindowManager.getToolWindow(DbPsiFacade.DATABASE_TOOLWINDOW_ID);
    if (toolWindow != null) {
      toolWindowManager.notifyByBalloon(DbPsiFacade.DATABASE_TOOLWINDOW_ID, error ? MessageType.ERROR : MessageType.INFO, baloonMessage,
                                        null, !truncate ? null : new HyperlinkListener() {
        public void hyperlinkUpdate(final HyperlinkEvent e) {
          if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            showFullMessageRunnable.run();
          }
        }
      }
      );
    } else {
      Notifications.Bus.notify(new Notification("Database", title, baloonMessage,
                                                error ? NotificationType.ERROR : NotificationType.INFORMATION,
                                                !truncate ? null : new NotificationListener(){
                                                  public void hyperlinkUpdate(@NotNull final Notification notification,
                                                                              @NotNull final HyperlinkEvent event) {
                                                    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                                                      showFullMessageRunnable.run();
                                                    }
                                                  }
                                                }), project);
    }
  }

  /**
   * Reads each jdbc-vendor element into a VendorInfo and skips those without an id. A vendor-url
   * without a title is labelled with the vendor name, and url-template and driver-class texts are
   * trimmed. Any failure while reading is logged at info level and null is returned, so callers
   * get null rather than an empty list.
   */
  public static List<VendorInfo> loadVendorsInfo() {
    try {
      final Document document =
        JDOMUtil.loadDocument(DataSourcePropertiesDialog.class.getResourceAsStream(URL_TEMPLATES_LOCATION));
      final ArrayList<VendorInfo> result = new ArrayList<VendorInfo>();
      for (Element vendor : (List<Element>)document.getRootElement().getChildren("jdbc-vendor")) {
        final String id = vendor.getAttributeValue("id");
        if (id == null) continue;
        final String vendorName = vendor.getAttributeValue("name");
        final String iconName = vendor.getAttributeValue("icon");
        final VendorInfo info = new VendorInfo(id, vendorName, iconName == null ? null : IconLoader.findIcon(iconName));
        for (Element vendorUrl: (List<Element>)vendor.getChildren("vendor-url")) {
          final String title = vendorUrl.getAttributeValue("title");
          info.vendorUrls.add(Pair.create(title == null ? vendorName : title, vendorUrl.getTextTrim()));
        }
        for (Element urlTemplate: (List<Element>)vendor.getChildren("url-template")) {
          info.jdbcUrlTemplates.add(urlTemplate.getTextTrim());
        }
        for (Element driverClass: (List<Element>)vendor.getChildren("driver-class")) {
          ContainerUtil.addIfNotNull(driverClass.getTextTrim(), info.driverClasses);
        }
        result.add(info);
      }
      return result;
    }
    catch (Exception e) {
      LOG.info(e);
      return null;
    }
  }

  /**
   * Preset for one vendor; the private constructor sets the id, name and icon, and loadVendorsInfo
   * then appends to the lists.
   */
  public static class VendorInfo {
    final String id;
    final String name;
    final Icon icon;
    /**
     * Pairs of display title and URL text.
     */
    final List<Pair<String, String>> vendorUrls = new ArrayList<Pair<String, String>>();
    final List<String> driverClasses = new ArrayList<String>();
    final List<String> jdbcUrlTemplates = new ArrayList<String>();

    private VendorInfo(String _id, String _name, Icon _icon) {
      id = _id;
      name = _name;
      icon = _icon;
    }
  }
}
