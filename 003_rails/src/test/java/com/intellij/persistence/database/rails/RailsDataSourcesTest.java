/*
 * Starts the host application in unit-test mode with a temporary config folder, writes a small
 * Rails app into a temporary blog folder and opens it through the launcher. Every notification
 * posted on the application's message bus is collected, so tests can read it after an open. The
 * tests check four things. The first is the data source info that each provider reports for
 * database.yml. The second is that a broken database.yml is logged by its path and not its
 * content. The third is that the notification's download link fetches drivers, and that sources
 * keep their identity across a second open. The fourth is that a driver absent from the download
 * location leaves its environment with no source.
 */
package com.intellij.persistence.database.rails;

import com.intellij.facet.impl.ui.libraries.LibraryDownloader;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.notification.Notification;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.util.Pair;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.persistence.database.rails.ui.MissingDriversNotification;
import com.intellij.psi.PsiElement;
import com.intellij.util.ui.update.MergingUpdateQueue;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.*;

// The data sources of a Rails app's config/database.yml, kept in step at each open, with their JDBC
// drivers downloaded from the notification's link.
public class RailsDataSourcesTest {
  /**
   * Development gets its sqlite3 adapter from the default anchor through the merge key, while test
   * names postgresql itself; the password here is the text the logging test must not find in any
   * log message.
   */
  private static final String DATABASE_YML =
    "default: &default\n" +
    "  adapter: sqlite3\n" +
    "development:\n" +
    "  <<: *default\n" +
    "  database: db/development.sqlite3\n" +
    "test:\n" +
    "  adapter: postgresql\n" +
    "  host: localhost\n" +
    "  database: blog_test\n" +
    "  username: rails\n" +
    "  password: secret\n";

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private File config;
  private File blog;
  /**
   * Filled by the subscriber added in setUp; the tests read it by index after open().
   */
  private final List<Notification> notifications = new ArrayList<Notification>();

  @Before
  public void setUp() throws Exception {
    // Set before the application starts and cleared in tearDown.
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    config = temp.newFolder("config");
    // Pointing the config path at the temporary folder makes downloaded drivers land in
    // config/jdbc-drivers, where the download test lists them.
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, config.getPath());
    blog = temp.newFolder("blog");
    write("config/environment.rb", "");
    // An empty file at the path that the development URL is expected to resolve to.
    write("db/development.sqlite3", "");
    write("config/database.yml", DATABASE_YML);
    ApplicationImpl.start().getMessageBus().connect().subscribe(Notifications.TOPIC, new Notifications() {
      public void notify(Notification notification) {
        notifications.add(notification);
      }
    });
  }

  @After
  public void tearDown() {
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  /**
   * Paths are relative to the blog folder; missing parent folders are created and an existing file
   * is overwritten.
   */
  private void write(String path, String text) throws Exception {
    final File file = new File(blog, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  // opens the app as the launcher does and waits until the updates queued at the start have run
  private ProjectImpl open() throws Exception {
    final ProjectImpl project = Main.openProject(blog);
    // The first flush lets the event thread run what opening queued; then the loop polls every 100
    // ms for at most 100 rounds (10 s) while merged updates are pending, and the second flush runs
    // what those updates posted back to the event thread.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    for (int i = 0; i < 100 && MergingUpdateQueue.hasPendingUpdates(); i++) {
      Thread.sleep(100);
    }
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    return project;
  }

  private static void clickDownload(Notification notification, HyperlinkEvent.EventType type) {
    // The event carries no URL, only the description "download", which is all the listener gets to
    // tell which link was used.
    notification.getListener().hyperlinkUpdate(notification, new HyperlinkEvent(notification, type, null, "download"));
  }

  private static String describe(LocalDataSource source) {
    return source.getDriverClass() + " " + source.getUrl() + " " + source.getUsername() + " " + source.getPassword();
  }

  @Test
  public void databaseYmlGivesOneSourcePerEnvironment() throws Exception {
    final ProjectImpl project = open();
    // A TreeMap keeps the names sorted, so the key list compared below does not depend on provider
    // or YAML order.
    final Map<String, String> sources = new TreeMap<String, String>();
    for (DataSourceInfoProvider provider : DataSourceInfoProvider.EP_NAME.getExtensions()) {
      for (Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo> pair : provider.getDataSources(project)) {
        final DataSourceInfoProvider.DataSourceInfo info = pair.second;
        // Each reported source must point at database.yml as its element.
        assertEquals("database.yml", pair.first.getContainingFile().getName());
        sources.put(info.getName(), info.getDriverVariants() + " " + info.getUrlVariants() + " " + info.getUserNameVariants() + " " +
                                    info.getPasswordVariants());
      }
    }
    final String sqlite = new File(blog, "db/development.sqlite3").getPath();
    assertEquals(Arrays.asList("Rails blog: development", "Rails blog: test"), new ArrayList<String>(sources.keySet()));
    // The SQLite URL uses the absolute path of the database file under the blog folder; no user or
    // password variants are given.
    assertEquals("[org.sqlite.JDBC] [jdbc:sqlite:" + sqlite + "] [] []", sources.get("Rails blog: development"));
    assertEquals("[org.postgresql.Driver] [jdbc:postgresql://127.0.0.1/blog_test] [rails] [secret]", sources.get("Rails blog: test"));
    Main.closeProject(project);
  }

  @Test
  public void malformedDatabaseYmlIsLoggedByItsPathWithoutItsText() throws Exception {
    // The appended unclosed flow sequence "[5" makes the YAML fail to parse.
    write("config/database.yml", DATABASE_YML + "  pool: [5\n");
    final List<String> messages = new ArrayList<String>();
    final Handler handler = new Handler() {
      public void publish(LogRecord record) {
        messages.add(record.getMessage());
      }

      public void flush() {}

      public void close() {}
    };
    // A handler on the root logger sees records from every logger; it is removed in finally so
    // later tests don't keep collecting.
    Logger.getLogger("").addHandler(handler);
    try {
      Main.closeProject(open());
    }
    finally {
      Logger.getLogger("").removeHandler(handler);
    }
    assertTrue(messages.toString(), messages.contains("Error loading data sources from: " + new File(blog, "config/database.yml").getPath()));
    // The whole message list is searched, so the password must not appear in any record.
    assertFalse(messages.toString(), messages.toString().contains("secret"));
  }

  @Test
  public void missingDriversAreDownloadedFromTheNotificationAndSourcesKeptInStep() throws Exception {
    ProjectImpl project = open();
    assertEquals(1, notifications.size());
    final MissingDriversNotification notification = (MissingDriversNotification)notifications.get(0);
    // Two artifacts are listed, though three jars arrive in the folder below.
    assertEquals(2, notification.getArtifacts().size());
    // hovering the link does nothing; clicking it opens the download dialog, whose OK downloads both drivers
    clickDownload(notification, HyperlinkEvent.EventType.ENTERED);
    assertFalse(notification.isExpired());
    clickDownload(notification, HyperlinkEvent.EventType.ACTIVATED);
    assertTrue(notification.isExpired());
    final File drivers = new File(config, "jdbc-drivers");
    final List<String> downloaded = Arrays.asList(drivers.list());
    Collections.sort(downloaded);
    assertEquals(Arrays.asList("postgresql-42.2.28.jre7.jar", "slf4j-api-1.7.36.jar", "sqlite-jdbc-3.46.1.3.jar"), downloaded);
    DataSourceManager manager = DataSourceManager.getInstance(project);
    LocalDataSource test = (LocalDataSource)manager.getDataSourceByName("Rails blog: test");
    assertEquals("org.postgresql.Driver jdbc:postgresql://127.0.0.1/blog_test rails secret", describe(test));
    assertEquals(Arrays.asList(new File(drivers, "postgresql-42.2.28.jre7.jar").toURI().toString().replace("file:/", "file:///")),
                 test.getClasspathElements().get(0).getClassesRootUrls());
    assertEquals(2, ((LocalDataSource)manager.getDataSourceByName("Rails blog: development")).getClasspathElements().size());
    Main.closeProject(project);
    // The application is exited before the second open.
    ApplicationImpl.getInstance().exit();

    // the next open shows no notification, and a changed password is saved in the same source
    write("config/database.yml", DATABASE_YML.replace("secret", "changed"));
    project = open();
    // Still one: the second open posts no new notification.
    assertEquals(1, notifications.size());
    manager = DataSourceManager.getInstance(project);
    // The same unique id shows the existing source was updated in place rather than replaced.
    assertEquals(test.getUniqueId(), manager.getDataSourceByName("Rails blog: test").getUniqueId());
    Main.closeProject(project);
    // The saved data source file under .idea must hold the new password.
    final String saved = new String(Files.readAllBytes(new File(blog, ".idea/dataSources.ids").toPath()), "UTF-8");
    assertTrue(saved, saved.contains("<user-password>changed</user-password>"));
  }

  @Test
  public void driverMissingFromTheDownloadLocationIsReportedAndMakesNoSource() throws Exception {
    // only the SQLite driver is at the download location
    final File base = temp.newFolder("repository");
    // Copies only the SQLite and slf4j jars from the current download base, so the PostgreSQL
    // driver cannot be found at the new base.
    for (String path : new String[]{"org/xerial/sqlite-jdbc/3.46.1.3/sqlite-jdbc-3.46.1.3.jar", "org/slf4j/slf4j-api/1.7.36/slf4j-api-1.7.36.jar"}) {
      final File target = new File(base, path);
      target.getParentFile().mkdirs();
      Files.copy(new File(System.getProperty(LibraryDownloader.DOWNLOAD_BASE_PROPERTY), path).toPath(), target.toPath());
    }
    // setProperty returns the previous base, which finally restores for the other tests.
    final String defaultBase = System.setProperty(LibraryDownloader.DOWNLOAD_BASE_PROPERTY, base.getPath());
    try {
      final ProjectImpl project = open();
      clickDownload(notifications.get(0), HyperlinkEvent.EventType.ACTIVATED);
      final DataSourceManager manager = DataSourceManager.getInstance(project);
      assertNull(manager.getDataSourceByName("Rails blog: test"));
      assertNotNull(manager.getDataSourceByName("Rails blog: development"));
      // The failed driver is also not recorded as downloaded.
      assertFalse(DowloadedDriversHolder.getInstance().isDownloaded("org.postgresql.Driver"));
      Main.closeProject(project);
    }
    finally {
      System.setProperty(LibraryDownloader.DOWNLOAD_BASE_PROPERTY, defaultBase);
    }
  }
}
