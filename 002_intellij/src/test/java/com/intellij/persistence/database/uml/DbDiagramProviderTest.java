/*
 * Tests the database diagram over a three-table SQLite source, which setUp creates through the
 * data source's own connection and registers. open writes a .diagram file into the project folder
 * and returns a data context giving the project and that file. show runs the ShowDiagram action
 * with such a context and returns what the action prints to System.out. The tests compare listings
 * for several saved diagrams, and check that a node removed from a model takes its edges with it
 * and stays gone after a refresh.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.actions.ShowDiagramAction;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.persistence.database.psi.DbTableElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;

import static org.junit.Assert.*;

// The diagram of a table: the tables its foreign keys reach, with their columns, and the keys as edges.
public class DbDiagramProviderTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private ProjectImpl project;
  private File projectDir;
  /**
   * The source's unique id, which diagram files use as the prefix of each table entry, as in
   * "<id>.orders".
   */
  private String id;

  @Before
  public void setUp() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    projectDir = temp.newFolder("app");
    project = Main.openProject(projectDir);
    final File jar = new File(temp.newFolder("drivers"), "sqlite-jdbc.jar");
    Files.copy(new File("target/jdbc-drivers/sqlite-jdbc-3.46.1.3.jar").toPath(), jar.toPath());
    final LocalDataSource shop = new LocalDataSource("shop", "org.sqlite.JDBC", "jdbc:sqlite:" + new File(projectDir, "shop.db"), null, null);
    shop.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements("file://" + jar.getPath()));
    // The connection goes through the classpath elements added just before, so the jar must be
    // added first; the database file lives in the project folder.
    final Connection connection = shop.getConnection(project);
    final Statement statement = connection.createStatement();
    statement.execute("create table customers(id integer primary key, name text not null)");
    statement.execute("create table orders(id integer primary key, customer_id integer references customers(id), total numeric)");
    statement.execute("create table order_lines(order_id integer references orders(id), product text)");
    connection.close();
    // Metadata is read after the tables exist, so the registered source knows all three; the test
    // requires a null result.
    assertNull(shop.refreshMetaData(project, null, true, true));
    DataSourceManager.getInstance(project).addDataSource(shop);
    id = shop.getUniqueId();
  }

  @After
  public void tearDown() throws Exception {
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  /**
   * The file's first line is DATABASE and each further line names one table as "<source
   * id>.<table>"; the text is written as UTF-8.
   */
  private DataContext open(String name, String text) throws Exception {
    final File file = new File(projectDir, name);
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    final LocalFileSystem fileSystem = LocalFileSystem.getInstance();
    return new DataContext() {
      public Object getData(String dataId) {
        // The virtual file is looked up on each request, after the file is already on disk; any
        // key other than project or virtual file answers null.
        return PlatformDataKeys.PROJECT.getName().equals(dataId) ? project
               : PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? fileSystem.findFileByIoFile(file) : null;
      }
    };
  }

  /**
   * System.out is swapped for an autoflushing stream over a byte buffer while the action runs, and
   * restored in finally even if the action throws.
   */
  private String show(DataContext context) {
    final PrintStream out = System.out;
    final ByteArrayOutputStream listing = new ByteArrayOutputStream();
    System.setOut(new PrintStream(listing, true));
    try {
      ActionManager.getInstance().getAction("ShowDiagram").actionPerformed(new AnActionEvent(context, new Presentation()));
    }
    finally {
      System.setOut(out);
    }
    return listing.toString();
  }

  @Test
  public void savedDiagramShowsTheTablesReachedByForeignKeys() throws Exception {
    // Tables come in name order, each with its key columns first and the rest after.
    final String tables = "table customers\n" +
                          "  Key Columns: id\n" +
                          "  Columns: name\n" +
                          "table order_lines\n" +
                          "  Columns: order_id, product\n" +
                          "table orders\n" +
                          "  Key Columns: id\n" +
                          "  Columns: customer_id, total\n";
    // An edge reads "from -> to (column:referenced column)".
    final String edges = "order_lines -> orders (order_id:id)\n" +
                         "orders -> customers (customer_id:id)\n";
    // Starting from order_lines alone, the diagram follows its key to orders and then orders' key
    // to customers, so all three tables and both edges show.
    assertEquals(tables + edges, show(open("shop.diagram", "DATABASE\n" + id + ".order_lines\n")));
    // a dropped table that the diagram already shows adds nothing
    assertEquals(tables + edges, show(open("dropped.diagram", "DATABASE\n" + id + ".order_lines\n" + id + ".customers\n")));
    // customers has no foreign keys of its own, so its diagram holds only itself and no edges.
    assertEquals("table customers\n  Key Columns: id\n  Columns: name\n", show(open("customers.diagram", "DATABASE\n" + id + ".customers\n")));
    // A table the source does not have yields an empty listing and leaves this message as the last
    // one shown.
    assertEquals("", show(open("none.diagram", "DATABASE\n" + id + ".products\n")));
    assertEquals("Diagram element not found: " + id + ".products", com.intellij.openapi.ui.Messages.getLastTestMessage());
  }

  @Test
  public void removedTableStaysRemovedWithItsEdges() throws Exception {
    // The data model is built directly, without the action's listing, so nodes can be removed by
    // hand.
    final DiagramDataModel<DbElement> model = ShowDiagramAction.createDataModel(project, open("shop.diagram", "DATABASE\n" + id + ".order_lines\n"));
    for (DiagramNode<DbElement> node : model.getNodes()) {
      // Only one node is named orders, so the loop stops at the first match.
      if (node.getIdentifyingElement().getName().equals("orders")) {
        model.removeNode(node);
        break;
      }
    }
    // Both edges touched orders, so removing it leaves two nodes and no edges.
    assertEquals(2, model.getNodes().size());
    assertTrue(model.getEdges().isEmpty());
    // a data source has no node
    assertFalse(((DbDiagramDataModel)model).contains(DbPsiFacade.getInstance(project).findDataSource(id)));
    // The refresh must not bring back the removed table or its edges.
    model.refreshDataModel();
    assertEquals(2, model.getNodes().size());
    assertTrue(model.getEdges().isEmpty());
    for (DiagramNode<DbElement> node : model.getNodes()) {
      assertTrue(node.getIdentifyingElement() instanceof DbTableElement);
      assertFalse(node.getIdentifyingElement().getName().equals("orders"));
    }
  }
}
