/*
 * Tests the Database tool window view over the three-table SQLite source. setUp loads the driver
 * in its own class loader, creates the tables through execute, registers the source and then
 * builds the view and finds its tree on the event dispatch thread. onEdt runs a callable there and
 * rethrows its exception on the caller's thread; rows renders the tree as indented text; run
 * selects a node by its text and fires an action as if from the view's popup menu. The tests check
 * the rows, generated DDL, the diagram, properties and console actions, adding, removing and
 * synchronizing sources.
 */
package com.intellij.persistence.database.view;

import com.intellij.ide.DataManager;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceListener;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.DataSourcePropertiesDialogTest;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.persistence.database.console.JdbcConsole;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.ui.ComboBoxFieldPanel;
import com.intellij.ui.FieldPanel;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.Function;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.Container;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Driver;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

// Behind the edition check: the Database view made as "Manage Data Sources" makes it inside a modal dialog,
// over the shop SQLite source; "Manage Data Sources" from a start runs once no dialog is open, and meets the
// refusing edition check.
public class DatabaseViewTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private ProjectImpl project;
  private LocalDataSource shop;
  /**
   * Driver and URL are kept so execute can change the database after setUp, behind the model's
   * back.
   */
  private Driver driver;
  private String url;
  private DatabaseView view;
  private Tree tree;

  @Before
  public void setUp() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
    File drivers = temp.newFolder("drivers");
    String[] jars = new String[2];
    String[] names = {"sqlite-jdbc-3.46.1.3.jar", "slf4j-api-1.7.36.jar"};
    for (int i = 0; i < jars.length; i++) {
      File jar = new File(drivers, names[i]);
      Files.copy(new File("target/jdbc-drivers", names[i]).toPath(), jar.toPath());
      jars[i] = "file://" + jar.getPath();
    }
    url = "jdbc:sqlite:" + new File(temp.getRoot(), "shop.db");
    driver = (Driver)new URLClassLoader(new URL[]{new URL(jars[0]), new URL(jars[1])}).loadClass("org.sqlite.JDBC").newInstance();
    // total is declared decimal(10) so the DDL check can show the scale being filled in.
    execute("create table customers(id integer primary key, name text not null)",
            "create table orders(id integer primary key, customer_id integer references customers(id), total decimal(10))",
            "create table order_lines(order_id integer references orders(id), product text)");
    shop = new LocalDataSource("shop", "org.sqlite.JDBC", url, null, null);
    shop.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements(jars));
    assertNull(shop.refreshMetaData(project, null, true, true));
    DataSourceManager.getInstance(project).addDataSource(shop);
    // The view and its Swing components are built on the event dispatch thread; the fields set
    // there are read by the later helpers, which also run there.
    onEdt(new Callable<Object>() {
      public Object call() {
        view = new DatabaseView(project);
        tree = find(view.getComponent(), Tree.class);
        return null;
      }
    });
  }

  @After
  public void tearDown() throws Exception {
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  /**
   * Opens a fresh connection for each call and runs the statements in order on it before closing.
   */
  private void execute(String... statements) throws Exception {
    java.sql.Connection connection = driver.connect(url, new Properties());
    for (String statement : statements) {
      connection.createStatement().execute(statement);
    }
    connection.close();
  }

  /**
   * The one-element arrays carry the result and the exception out of the anonymous Runnable, which
   * can only capture final locals.
   */
  private static <T> T onEdt(final Callable<T> callable) throws Exception {
    final Object[] result = new Object[1];
    final Exception[] failure = new Exception[1];
    // invokeAndWait blocks until the callable has run; an Error such as a failed assertion is not
    // caught below and reaches the caller wrapped by invokeAndWait.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        try {
          result[0] = callable.call();
        }
        catch (Exception e) {
          failure[0] = e;
        }
      }
    });
    // The original exception is rethrown, so a test sees the callable's own failure rather than a
    // wrapper.
    if (failure[0] != null) throw failure[0];
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  /**
   * Searches depth-first, the component itself before its children, and returns the first match or
   * null when none is found.
   */
  private static <T extends Component> T find(Component component, Class<T> type) {
    if (type.isInstance(component)) return type.cast(component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        T found = find(child, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  // the rows below the hidden root, each indented by its depth, with the text of the node
  private String rows() throws Exception {
    return onEdt(new Callable<String>() {
      public String call() {
        StringBuilder sb = new StringBuilder();
        Enumeration nodes = ((DefaultMutableTreeNode)tree.getModel().getRoot()).preorderEnumeration();
        // Skips the hidden root so the first row is the data source.
        nodes.nextElement();
        while (nodes.hasMoreElements()) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
          // Indents 2 × (level − 1) spaces: shop at level 1 gets none, a table at level 2 two and
          // a column at level 3 four; the 16-space string covers levels up to 9.
          sb.append("                ".substring(0, 2 * node.getLevel() - 2));
          // Joins the presentation's colored fragments, giving text such as "id: integer".
          for (PresentableNodeDescriptor.ColoredFragment fragment :
            ((PresentableNodeDescriptor)node.getUserObject()).getPresentation().getColoredText()) {
            sb.append(fragment.getText());
          }
          sb.append('\n');
        }
        return sb.toString();
      }
    });
  }

  // selects the row with that text, then runs the action from the view's popup menu in the tree's data context
  private void run(final String row, final String actionId) throws Exception {
    onEdt(new Callable<Object>() {
      public Object call() {
        Enumeration nodes = ((DefaultMutableTreeNode)tree.getModel().getRoot()).preorderEnumeration();
        while (nodes.hasMoreElements()) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
          // Compares each node's user object as text; if two nodes match, the later one in
          // preorder stays selected.
          if (row.equals(String.valueOf(node.getUserObject()))) tree.setSelectionPath(new TreePath(node.getPath()));
        }
        AnAction action = ActionManager.getInstance().getAction(actionId);
        DataContext context = DataManager.getInstance().getDataContext(tree);
        // A click event marked as a popup trigger with the view's popup place, so the action sees
        // the same event as from the view's menu.
        AnActionEvent event = new AnActionEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, true), context,
                                                "J2EEAttributesViewPopup", new Presentation(), ActionManager.getInstance(), 0);
        // update runs first so the enabled check reflects the current selection before the action
        // is performed.
        action.update(event);
        assertTrue(actionId + " on " + row, event.getPresentation().isEnabled());
        action.actionPerformed(event);
        return null;
      }
    });
  }

  @Test
  public void viewShowsTheTablesWithColumnsAndKeysAndRunsItsActions() throws Exception {
    // Unnamed foreign keys show as "<no name>", and keys follow the columns of their table.
    assertEquals("shop\n" +
                 "  customers: table\n" +
                 "    id: integer\n" +
                 "    name: text\n" +
                 "    PRIMARY: (id)\n" +
                 "  order_lines: table\n" +
                 "    order_id: integer\n" +
                 "    product: text\n" +
                 "    <no name>: (order_id)\n" +
                 "  orders: table\n" +
                 "    id: integer\n" +
                 "    customer_id: integer\n" +
                 "    total: decimal\n" +
                 "    <no name>: (customer_id)\n" +
                 "    PRIMARY: (id)\n", rows());

    // GenerateDDL puts the statement on the system clipboard; decimal(10) comes out as
    // DECIMAL(10,0).
    run("orders", "DatabaseView.GenerateDDL");
    assertEquals("CREATE TABLE orders (\n" +
                 "  id INTEGER,\n" +
                 "  customer_id INTEGER,\n" +
                 "  total DECIMAL(10,0),\n" +
                 "  PRIMARY KEY (id),\n" +
                 "  FOREIGN KEY (customer_id) REFERENCES customers (id)\n" +
                 ");\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

    // the popup menu's Diagrams, Show Diagram on the table selected prints the table's diagram
    final java.io.PrintStream out = System.out;
    // Captures System.out, where the diagram action prints its listing; finally restores it.
    final java.io.ByteArrayOutputStream listing = new java.io.ByteArrayOutputStream();
    System.setOut(new java.io.PrintStream(listing, true));
    try {
      onEdt(new Callable<Object>() {
        public Object call() {
          // The menu is built from the view's popup group with the tree as invoker, and the first
          // item of its Diagrams submenu is clicked while orders is still selected from the DDL
          // step.
          javax.swing.JPopupMenu menu = ActionManager.getInstance().createActionPopupMenu("", view.createActionGroup(true)).getComponent();
          menu.setInvoker(tree);
          for (Component item : menu.getComponents()) {
            if (item instanceof javax.swing.JMenu && "Diagrams".equals(((javax.swing.JMenu)item).getText())) {
              ((javax.swing.JMenuItem)((javax.swing.JMenu)item).getMenuComponent(0)).doClick();
            }
          }
          return null;
        }
      });
    }
    finally {
      System.setOut(out);
    }
    assertTrue(listing.toString(), listing.toString().contains("orders -> customers (customer_id:id)\n"));

    // The array lets the listener, an anonymous class, record its result.
    final boolean[] changed = {false};
    DataSourceManager.getInstance(project).addDataSourceListener(new DataSourceListener() {
      public void dataSourceAdded(DataSource dataSource) {
      }

      public void dataSourceRemoved(DataSource dataSource) {
      }

      public void dataSourceChanged(DataSource dataSource) {
        // Records whether the last change reported was for shop.
        changed[0] = dataSource == shop;
      }
    }, project);
    // Properties on a table opens its data source's dialog; the assertion needs a change event for
    // shop once the dialog is saved.
    run("orders", "DatabaseView.Properties");
    assertTrue("the data source dialog saved", changed[0]);

    // The console opened on the source takes the source's name as its title.
    run("shop", "DatabaseView.Console");
    assertEquals("shop", onEdt(new Callable<String>() {
      public String call() {
        return JdbcConsole.getActiveConsoles(project).get(0).getTitle();
      }
    }));
  }

  @Test
  public void addDataSourceShowsTheManagersItemsAndAddsAnSqliteSource() throws Exception {
    // The view is put into a visible frame so the popup that Add Data Source opens has a showing
    // invoker.
    final JFrame frame = onEdt(new Callable<JFrame>() {
      public JFrame call() {
        JFrame frame = new JFrame();
        frame.setContentPane(view.getComponent());
        frame.pack();
        frame.setVisible(true);
        return frame;
      }
    });
    // A new database file, distinct from shop.db, for the source the dialog creates.
    final String mine = "jdbc:sqlite:" + new File(temp.getRoot(), "mine.db");
    // the user names the source, picks the shop source's driver files, waits for the driver class and gives the url
    DialogWrapper.setTestHandler(new Function<DialogWrapper, Integer>() {
      public Integer fun(DialogWrapper dialog) {
        DataSourcePropertiesDialogTest.<FieldPanel>field(dialog, "myName").setText("mine");
        // Picking shop in the jars combo gives the new source the shop source's driver files.
        DataSourcePropertiesDialogTest.<ComboBoxFieldPanel>field(dialog, "myJarsField").getComboBox().setSelectedItem(shop);
        final ComboBoxFieldPanel driver = DataSourcePropertiesDialogTest.field(dialog, "myDriverClassField");
        // The handler runs on the event dispatch thread, so it waits in a secondary loop that
        // keeps dispatching events, letting the driver class field fill in meanwhile.
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        final Timer timer = new Timer(50, null);
        timer.addActionListener(new ActionListener() {
          int myTicks;

          public void actionPerformed(ActionEvent e) {
            // The timer fires every 50 ms and ends the wait when the driver class shows or after
            // 401 ticks, about 20 seconds.
            if ("org.sqlite.JDBC".equals(driver.getText()) || ++myTicks > 400) {
              timer.stop();
              loop.exit();
            }
          }
        });
        timer.start();
        loop.enter();
        // The URL is set only after the driver class has arrived.
        DataSourcePropertiesDialogTest.<ComboBoxFieldPanel>field(dialog, "myURL").setText(mine);
        // OK makes the dialog keep the values and add the source.
        return DialogWrapper.OK_EXIT_CODE;
      }
    });
    try {
      // Add Data Source opens a popup instead of the dialog; the next step reads that popup from
      // the menu selection.
      run("shop", "DatabaseView.AddDataSource");
      onEdt(new Callable<Object>() {
        public Object call() {
          // The first element of the selected path is the open popup, and its first component is
          // the item to check and click.
          JMenuItem item = (JMenuItem)((JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0);
          assertEquals("Add Data Source", item.getText());
          assertNotNull(item.getIcon());
          assertTrue(item.isEnabled());
          item.doClick();
          return null;
        }
      });
    }
    finally {
      // The handler is cleared and the frame disposed even when a step fails, so later dialogs are
      // not answered by this handler.
      DialogWrapper.setTestHandler(null);
      frame.dispose();
    }
    LocalDataSource added = (LocalDataSource)DataSourceManager.getInstance(project).getDataSourceByName("mine");
    assertEquals("org.sqlite.JDBC " + mine, added.getDriverClass() + " " + added.getUrl());
    // The new source has as many classpath elements as shop, whose files were picked.
    assertEquals(shop.getClasspathElements().size(), added.getClasspathElements().size());
  }

  @Test
  public void manageDataSourcesFromAStartWaitsForTheOpenDialogAndMeetsTheRefusingEditionCheck() throws Exception {
    // a dialog that the user opened while the start waited (the drivers' download, say)
    final DialogWrapper dialog = onEdt(new Callable<DialogWrapper>() {
      public DialogWrapper call() {
        return new DialogWrapper(project) {
          protected JComponent createCenterPanel() {
            return null;
          }
        };
      }
    });
    // The action runs on a thread of its own, with a data map holding only the project, so the
    // test can watch it wait.
    Thread start = new Thread() {
      public void run() {
        try {
          Main.runAction(ActionManager.getInstance().getAction("DataSources.Manage"),
                         Collections.<String, Object>singletonMap(PlatformDataKeys.PROJECT.getName(), project));
        }
        catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    start.start();
    // Still alive after one second means the action is waiting on the open dialog.
    start.join(1000);
    assertTrue("the action waits while the dialog is open", start.isAlive());
    onEdt(new Callable<Object>() {
      public Object call() {
        // Closing the dialog with cancel lets the waiting action go on.
        dialog.close(DialogWrapper.CANCEL_EXIT_CODE);
        return null;
      }
    });
    // Waits up to 20 seconds for the action to finish.
    start.join(20000);
    assertFalse(start.isAlive());
    ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(DbPsiFacade.DATABASE_TOOLWINDOW_ID);
    // The tool window ends up unavailable and without content.
    assertFalse(window.isAvailable());
    assertNull(window.getContentManager().getContent(0));
  }

  @Test
  public void deleteRemovesTheSourceAndSynchronizeReloadsItsTables() throws Exception {
    // payments is created in the database only, so the view shows it only after Synchronize.
    execute("create table payments(id integer primary key, order_id integer references orders(id))");
    run("shop", "DatabaseView.Synchronize");
    // Synchronize reloads the tables later, so rows are polled up to 400 times at 50 ms, about 20
    // seconds.
    for (int i = 0; i < 400 && !rows().contains("payments"); i++) Thread.sleep(50);
    assertTrue(rows(), rows().contains("  payments: table\n    id: integer\n    order_id: integer\n"));

    // The canned OK answers the confirmation that Remove asks before deleting.
    Messages.setTestAnswer(Messages.OK);
    run("shop", "DatabaseView.Remove");
    // The manager drops the source at once, while the tree empties later and is polled.
    assertTrue(DataSourceManager.getInstance(project).getDataSources().isEmpty());
    for (int i = 0; i < 400 && !rows().isEmpty(); i++) Thread.sleep(50);
    assertEquals("", rows());
    assertTrue(tree.isEmpty());
    assertEquals("No data sources", tree.getEmptyText().getText());
    // a source added to the empty view shows
    DataSourceManager.getInstance(project).addDataSource(shop);
    for (int i = 0; i < 400 && rows().isEmpty(); i++) Thread.sleep(50);
    assertTrue(rows(), rows().startsWith("shop\n"));
  }
}
