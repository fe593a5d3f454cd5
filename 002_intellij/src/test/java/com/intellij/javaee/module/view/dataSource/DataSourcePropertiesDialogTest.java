/*
 * Drives a DataSourcePropertiesDialog without its window: the dialog's panel is placed in a plain
 * frame, and its buttons, tabs, fields and caches are reached by reflection on private fields.
 * Every touch of the components runs on the event thread through invokeAndWait, and whatever the
 * dialog finishes later is polled with waitFor. Driver jars are copied from target/jdbc-drivers
 * into temporary folders and added to the data source's classpath; the PostgreSQL test runs only
 * when a server accepts connections on the local default port.
 */
package com.intellij.javaee.module.view.dataSource;

import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ComboBoxFieldPanel;
import com.intellij.ui.table.TableView;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.util.Arrays;
import java.util.Properties;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

// The data source properties dialog, opened as the view's Add does, with its buttons pressed.
public class DataSourcePropertiesDialogTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private ProjectImpl project;
  private JFrame frame;

  @Before
  public void setUp() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    // The configuration path is set before the project opens, so the application's configuration
    // lives in the temporary folder.
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
  }

  @After
  public void tearDown() throws Exception {
    // The frame is null when a test failed before open finished.
    if (frame != null) frame.dispose();
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  /**
   * Copies each named jar into one fresh folder and returns file URLs in the given order; a
   * missing source jar makes Files.copy throw.
   */
  private String[] driverJars(String... names) throws Exception {
    String[] urls = new String[names.length];
    File folder = temp.newFolder();
    for (int i = 0; i < names.length; i++) {
      File jar = new File(folder, names[i]);
      Files.copy(new File("target/jdbc-drivers", names[i]).toPath(), jar.toPath());
      urls[i] = "file://" + jar.getPath();
    }
    return urls;
  }

  private DataSourcePropertiesDialog open(LocalDataSource dataSource, String... jarUrls) throws Exception {
    // The jars go in before the dialog is built, so it sees them from the start.
    dataSource.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements(jarUrls));
    final DataSourcePropertiesDialog dialog = new DataSourcePropertiesDialog(dataSource, project, true);
    // Because invokeAndWait blocks, frame is set and the panel shown before open returns.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        frame = new JFrame();
        frame.setContentPane(DataSourcePropertiesDialogTest.<JPanel>field(dialog, "myPanel"));
        frame.pack();
        frame.setVisible(true);
      }
    });
    return dialog;
  }

  // a private field of the object, read by reflection
  @SuppressWarnings("unchecked")
  public static <T> T field(Object object, String name) {
    try {
      // getDeclaredField finds only fields declared by the object's own class, not inherited ones;
      // any failure becomes an IllegalStateException, and a wrong T shows up as a
      // ClassCastException at the caller.
      Field field = object.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return (T)field.get(object);
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // the condition is read on the event thread, where the dialog changes its components
  private static void waitFor(final Computable<Boolean> condition) throws Exception {
    // A one-element array lets the event-thread task pass its result back.
    final boolean[] met = new boolean[1];
    // 400 tries 50 ms apart give about 20 seconds before the test fails.
    for (int i = 0; i < 400; i++) {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          met[0] = condition.compute();
        }
      });
      if (met[0]) return;
      Thread.sleep(50);
    }
    fail("timed out");
  }

  private static void press(final DataSourcePropertiesDialog dialog, final String button) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // doClick runs the button's listeners on the event thread, so whatever they do
        // synchronously is done when press returns.
        DataSourcePropertiesDialogTest.<JButton>field(dialog, button).doClick();
      }
    });
  }

  private static void selectTab(final DataSourcePropertiesDialog dialog, final String title) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        JTabbedPane tabs = field(dialog, "myTabbedPane");
        tabs.setSelectedIndex(tabs.indexOfTab(title));
      }
    });
  }

  private static Computable<Boolean> driverFound(final DataSourcePropertiesDialog dialog, final String driverClass) {
    return new Computable<Boolean>() {
      public Boolean compute() {
        return driverClass.equals(DataSourcePropertiesDialogTest.<ComboBoxFieldPanel>field(dialog, "myDriverClassField").getText());
      }
    };
  }

  private static boolean postgresRuns() {
    try {
      // Only checks that the port accepts a connection; the socket is closed at once.
      new Socket("127.0.0.1", 5432).close();
      return true;
    }
    catch (Exception e) {
      return false;
    }
  }

  @Test
  public void sqliteDriverIsFoundTestedAndItsTablesLoaded() throws Exception {
    String[] jars = driverJars("sqlite-jdbc-3.46.1.3.jar", "slf4j-api-1.7.36.jar");
    File db = new File(temp.getRoot(), "t.db");
    // Opens the database with the driver from the same jars through the test's own class loader,
    // so the file holds a table before the dialog sees it.
    URLClassLoader loader = new URLClassLoader(new URL[]{new URL(jars[0]), new URL(jars[1])});
    Connection connection = ((Driver)loader.loadClass("org.sqlite.JDBC").newInstance()).connect("jdbc:sqlite:" + db, new Properties());
    connection.createStatement().execute("create table people(id integer primary key, name text)");
    connection.close();

    // The driver class is left empty, so the dialog must find org.sqlite.JDBC in the jars.
    final DataSourcePropertiesDialog dialog = open(new LocalDataSource("t", "", "jdbc:sqlite:" + db, null, null), jars);
    waitFor(driverFound(dialog, "org.sqlite.JDBC"));
    final JComboBox urls = DataSourcePropertiesDialogTest.<ComboBoxFieldPanel>field(dialog, "myURL").getComboBox();
    // The URL template as the combo's last item shows that the URL suggestions for the found
    // driver are in place.
    waitFor(new Computable<Boolean>() {
      public Boolean compute() {
        return "jdbc:sqlite:<path to the database file>".equals(urls.getItemAt(urls.getItemCount() - 1));
      }
    });

    press(dialog, "myTestButton");
    LocalDataSource tested = dialog.getTempDataSource();
    assertEquals("SQLite", tested.getDatabaseProductName());
    // The message starts with the product name and the version that the connection test just read.
    assertTrue(Messages.getLastTestMessage(), Messages.getLastTestMessage().startsWith("Connection successful\nSQLite " + tested.getDatabaseProductVersion()));

    press(dialog, "myLoadContents");
    // Loading contents fills the tested data source's tables: one table with both columns and its
    // primary key on id.
    assertEquals("1 table(s) loaded", DataSourcePropertiesDialogTest.<JLabel>field(dialog, "myLoadedTablesLabel").getText());
    DatabaseTableData people = tested.getTables().get(0);
    assertEquals("people", people.getName());
    assertEquals("[id, name]", people.getColumns().toString());
    assertEquals(Arrays.asList("id"), Arrays.asList(people.getKeys().get(0).getColumnNames()));
    assertTrue(people.getColumns().get(0).isPrimary());

    selectTab(dialog, "Advanced");
    final TableView advanced = field(field(dialog, "myAdvancedPanel"), "myAdvancedPropertiesTable");
    waitFor(new Computable<Boolean>() {
      public Boolean compute() {
        return advanced.getRowCount() > 1;
      }
    });

    // the schemas load again once a cleared URL is given back
    final TableView schemas = field(field(dialog, "mySchemasAndTablesPanel"), "mySchemasTable");
    Computable<Boolean> schemasListed = new Computable<Boolean>() {
      public Boolean compute() {
        return schemas.getRowCount() > 0;
      }
    };
    // The URL is set, cleared and set again; each time the Schemas tab is shown and, for a
    // non-empty URL, its table must fill before going back to the Database tab, so the next visit
    // switches tabs afresh.
    for (String url : new String[]{"jdbc:sqlite:" + db, "", "jdbc:sqlite:" + db}) {
      DataSourcePropertiesDialogTest.<ComboBoxFieldPanel>field(dialog, "myURL").setText(url);
      selectTab(dialog, "Schemas & Tables");
      if (url.length() > 0) waitFor(schemasListed);
      selectTab(dialog, "Database");
    }
  }

  @Test
  public void aRenamedPropertyKeepsItsEditedValue() throws Exception {
    LocalDataSource dataSource = new LocalDataSource("x", "", "", null, null);
    dataSource.getDriverProperties().put("foo", "v1");
    final DataSourcePropertiesDialog dialog = open(dataSource);
    selectTab(dialog, "Advanced");
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        TableView advanced = field(field(dialog, "myAdvancedPanel"), "myAdvancedPropertiesTable");
        // The value is changed first and the key second, so the rename must carry the edited
        // value; both edits and the save run on the event thread.
        advanced.getListTableModel().setValueAt("v2", 0, 1);
        advanced.getListTableModel().setValueAt("bar", 0, 0);
        dialog.saveData(dialog.getTempDataSource());
      }
    });
    // Only bar remains, because the old key foo is gone.
    assertEquals("{bar=v2}", dialog.getTempDataSource().getDriverProperties().toString());
  }

  @Test
  public void postgresSchemasAreListedAndAWrongPasswordShowsTheDriversError() throws Exception {
    // Assume skips the test rather than failing it when no server listens.
    Assume.assumeTrue("PostgreSQL on 127.0.0.1 (.ci/run starts it)", postgresRuns());
    String[] jars = driverJars("postgresql-42.2.28.jre7.jar");
    final DataSourcePropertiesDialog dialog =
      open(new LocalDataSource("blog", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1/blog", "rails", "rails"), jars);
    waitFor(driverFound(dialog, "org.postgresql.Driver"));
    selectTab(dialog, "Schemas & Tables");
    final TableView schemas = field(field(dialog, "mySchemasAndTablesPanel"), "mySchemasTable");
    waitFor(new Computable<Boolean>() {
      public Boolean compute() {
        return schemas.getListTableModel().getItems().contains("*.PUBLIC");
      }
    });

    DataSourcePropertiesDialogTest.<com.intellij.ui.PasswordFieldPanel>field(dialog, "myUserPassword").setText("wrong");
    press(dialog, "myTestButton");
    // After a failed test the product name stays null, and the message carries the driver's own
    // error.
    assertNull(dialog.getTempDataSource().getDatabaseProductName());
    assertTrue(Messages.getLastTestMessage(), Messages.getLastTestMessage().contains("password authentication failed for user \"rails\""));
  }

  @Test
  public void aJarWithoutADriverSaysSoAlsoWhenPickedAgain() throws Exception {
    // The only jar given is expected to hold no driver, so the info pane must say that no drivers
    // were found.
    final DataSourcePropertiesDialog dialog = open(new LocalDataSource("x", "", "", null, null), driverJars("slf4j-api-1.7.36.jar"));
    final JTextPane info = field(dialog, "myInfoLabelTextPane");
    Computable<Boolean> noDrivers = new Computable<Boolean>() {
      public Boolean compute() {
        return info.getText().contains("no drivers found");
      }
    };
    waitFor(noDrivers);
    final JComboBox jars = DataSourcePropertiesDialogTest.<ComboBoxFieldPanel>field(dialog, "myJarsField").getComboBox();
    // picked while a scan (here the test) holds the caches: they are cleared only after it
    synchronized (dialog.myContainsDriverMap) {
      // Both selection changes run in one event-thread task while the test holds the lock for half
      // a second and checks that the cache stays filled.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          jars.setSelectedIndex(0);
          jars.setSelectedIndex(1);
        }
      });
      Thread.sleep(500);
      assertFalse(dialog.myContainsDriverMap.isEmpty());
    }
    // Once the lock is released, the info pane must report no drivers again.
    waitFor(noDrivers);
  }
}
