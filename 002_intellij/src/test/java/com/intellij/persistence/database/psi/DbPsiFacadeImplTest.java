/*
 * Tests the database element model built from a SQLite data source. setUp opens a project in
 * temporary folders, loads the driver from copied jars, creates three tables linked by foreign
 * keys, reads their metadata into the source and registers it. The tests check that the facade
 * shows the source, its tables and keys, that a refresh or removal leaves old elements invalid,
 * that catalogs keep same-named schemas apart, and that table files resolve by path. tearDown
 * closes the project and exits the application, so each test builds its own.
 */
package com.intellij.persistence.database.psi;

import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.application.PathManager;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.database.DatabaseForeignKeyInfo;
import com.intellij.persistence.database.vfs.DatabaseTableVirtualFileImpl;
import com.intellij.persistence.database.vfs.DatabaseVirtualFileSystem;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.Statement;
import java.util.Properties;

import static org.junit.Assert.*;

// The database model over a data source's tables, and the files of its tables.
public class DbPsiFacadeImplTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private ProjectImpl project;
  private LocalDataSource shop;

  @Before
  public void setUp() throws Exception {
    // Both properties are set before the project opens, so the application starts in test mode
    // with its configuration in the temporary folder.
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
    File drivers = temp.newFolder("drivers");
    // Holds file URLs for the two copied jars: index 0 is the SQLite driver, index 1 the logging
    // API it loads.
    String[] jars = new String[2];
    String[] names = {"sqlite-jdbc-3.46.1.3.jar", "slf4j-api-1.7.36.jar"};
    for (int i = 0; i < jars.length; i++) {
      File jar = new File(drivers, names[i]);
      Files.copy(new File("target/jdbc-drivers", names[i]).toPath(), jar.toPath());
      jars[i] = "file://" + jar.getPath();
    }
    // The database file sits in the temporary root, so SQLite creates it on first connect and it
    // goes with the folder.
    String url = "jdbc:sqlite:" + new File(temp.getRoot(), "shop.db");
    // The driver is loaded through its own class loader and used directly rather than through
    // DriverManager, because the jars are not on the test classpath.
    Driver driver = (Driver)new URLClassLoader(new URL[]{new URL(jars[0]), new URL(jars[1])}).loadClass("org.sqlite.JDBC").newInstance();
    Connection connection = driver.connect(url, new Properties());
    Statement statement = connection.createStatement();
    // orders references customers and order_lines references orders; the foreign-key assertions
    // below rely on these two links.
    statement.execute("create table customers(id integer primary key, name text not null)");
    statement.execute("create table orders(id integer primary key, customer_id integer references customers(id), total numeric)");
    statement.execute("create table order_lines(order_id integer references orders(id), product text)");
    connection.close();
    shop = new LocalDataSource("shop", "org.sqlite.JDBC", url, null, null);
    shop.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements(jars));
    // Reads tables, columns and keys into the source before it is registered; the test requires a
    // null result here.
    assertNull(shop.refreshMetaData(project, null, true, true));
    // The source is added only after its metadata is read, so the model built for it already holds
    // the three tables.
    DataSourceManager.getInstance(project).addDataSource(shop);
  }

  @After
  public void tearDown() throws Exception {
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  @Test
  public void modelHoldsTheTablesWithTheirKeysUntilTheSourceGoes() throws Exception {
    DbPsiFacade facade = DbPsiFacade.getInstance(project);
    // Only the shop source is registered, so the facade lists exactly one.
    assertEquals(1, facade.getDataSources().length);
    DbDataSourceElement dataSource = facade.findDataSource(shop.getUniqueId());
    assertEquals(3, dataSource.getMyTables().length);
    // The arguments are name, schema and catalog; passing null in one place and "" in the other
    // both find the table here.
    DbTableElement customers = dataSource.findTable("customers", null, "");
    DbTableElement orders = dataSource.findTable("orders", "", null);
    // orders has a single foreign key, customer_id referencing customers(id).
    DatabaseForeignKeyInfo foreignKey = orders.getForeignKeys().get(0);
    // assertSame shows that the key resolves to the very element instances the model holds, not
    // copies.
    assertSame(customers, foreignKey.getRefTable());
    assertSame(customers.findColumn("id"), foreignKey.getRefColumn(0));
    // A not-null column gets a layered icon whose layer 1 is the not-null overlay.
    assertSame(DatabaseIcons.OVR_NOTNULL, ((LayeredIcon)customers.findColumn("name").getIcon()).getIcon(1));
    // The documentation lists the columns in declaration order.
    assertTrue(orders.getDocumentation(), orders.getDocumentation().contains("<b>Columns:</b> id, customer_id, total"));

    // Refreshing and updating the source rebuilds its elements, so the old orders element turns
    // invalid and a new lookup returns another instance.
    assertNull(shop.refreshMetaData(project, null, true, true));
    DataSourceManager.getInstance(project).updateDataSource(shop);
    assertFalse(orders.isValid());
    assertNotSame(orders, facade.findDataSource(shop.getUniqueId()).findTable("orders", "", ""));

    // Removing the source invalidates its element and leaves the facade with no sources.
    DataSourceManager.getInstance(project).removeDataSource(shop);
    assertFalse(dataSource.isValid());
    assertEquals(0, facade.getDataSources().length);
  }

  @Test
  public void schemasOfOneNameStayInTheirCatalogsAndTheRootHasALocation() throws Exception {
    // Two tables are added to the source's list directly, both in schema "s" but under catalogs
    // "a" and "b"; they are not created in the database.
    shop.getTables().add(new DatabaseTableData(shop, "a", "s", "t1", "TABLE"));
    shop.getTables().add(new DatabaseTableData(shop, "b", "s", "t2", "TABLE"));
    DataSourceManager.getInstance(project).updateDataSource(shop);
    DbDataSourceElement dataSource = DbPsiFacade.getInstance(project).findDataSource(shop.getUniqueId());
    // A table's parent is its schema and the schema's parent is its catalog, so t2's chain ends at
    // catalog "b" rather than merging with "a".
    assertEquals("b", ((DbElement)dataSource.findTable("t2", "s", "b").getParent().getParent()).getName());
    assertEquals("(DB_ELEMENTS)", ((DbElementImpl)DbPsiFacade.getInstance(project).getProjectElement()).getLocationString());
  }

  @Test
  public void tableFilesAreFoundByPath() throws Exception {
    DbTableElement orders = DbPsiFacade.getInstance(project).getDataSources()[0].findTable("orders", "", "");
    String path = DatabaseTableVirtualFileImpl.getPath(orders);
    // The path is "dbElement:/", then the project's location hash, the source's unique id and the
    // table name.
    assertEquals("dbElement:/" + project.getLocationHash() + "/" + shop.getUniqueId() + "/orders", path);
    DatabaseVirtualFileSystem fileSystem = DatabaseVirtualFileSystem.getDatabaseFileSystem();
    DatabaseTableVirtualFileImpl file = fileSystem.findFileByPath(path);
    assertEquals("orders", file.getName());
    assertSame(orders, file.findTable());
    // An unknown source id, or the "db:" prefix in place of "dbElement:", finds no file.
    assertNull(fileSystem.findFileByPath("dbElement:/" + project.getLocationHash() + "/nope/orders"));
    assertNull(fileSystem.findFileByPath("db:/" + project.getLocationHash() + "/" + shop.getUniqueId() + "/orders"));
  }
}
