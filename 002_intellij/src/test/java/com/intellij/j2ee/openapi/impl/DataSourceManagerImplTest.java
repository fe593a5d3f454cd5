/*
 * Each test opens a project in a temporary folder, with the configuration path pointed at a
 * sibling temporary folder. The restart helper closes the project, exits the application and opens
 * the same folder again, so whatever comes back was read from disk. Tests close the project and
 * exit on their own, since tearDown only clears the unit-test flag.
 */
package com.intellij.j2ee.openapi.impl;

import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.dataSource.DataSourceProvider;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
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
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.*;

// Project and global data sources are kept, saved at close and read back at the next start.
public class DataSourceManagerImplTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private File configDir;
  private File projectDir;

  @Before
  public void setUp() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    configDir = temp.newFolder("config");
    // Set before the first openProject, so global sources are written under the temporary folder,
    // where the test looks for them.
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, configDir.getPath());
    projectDir = temp.newFolder("blog");
  }

  @After
  public void tearDown() {
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  private ProjectImpl restart(Project project) throws Exception {
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
    // The returned project is a new instance, so managers must be fetched again from it.
    return Main.openProject(projectDir);
  }

  @Test
  public void sourcesComeBackWithEveryFieldAndGoWhenRemoved() throws Exception {
    ProjectImpl project = Main.openProject(projectDir);
    DataSourceManagerImpl manager = (DataSourceManagerImpl)DataSourceManager.getInstance(project);
    LocalDataSource pg = new LocalDataSource("pg", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1/blog", "blog", "secret");
    pg.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements("file:///opt/jdbc/postgresql.jar"));
    pg.getDriverProperties().put("ssl", "false");
    pg.setSchemaName("public");
    pg.setTablePattern("post%");
    pg.setDefaultSchemas("public");
    manager.addDataSource(pg);
    manager.setRunConfigurationName(pg, "Blog console");
    LocalDataSource lite = new LocalDataSource("lite", "org.sqlite.JDBC", "jdbc:sqlite:/tmp/lite.db", "", "");
    lite.setGlobal(true);
    manager.addDataSource(lite);

    project = restart(project);
    manager = (DataSourceManagerImpl)DataSourceManager.getInstance(project);
    assertEquals(2, manager.getDataSources().size());
    // Looked up as "PG" though saved as "pg", so name lookup is expected to ignore case.
    LocalDataSource pg2 = (LocalDataSource)manager.getDataSourceByName("PG");
    assertEquals(pg.getUniqueId(), pg2.getUniqueId());
    assertFalse(pg2.isGlobal());
    assertEquals("org.postgresql.Driver", pg2.getDriverClass());
    assertEquals("jdbc:postgresql://127.0.0.1/blog", pg2.getUrl());
    assertEquals("blog", pg2.getUsername());
    assertEquals("secret", pg2.getPassword());
    assertEquals("public", pg2.getSchemaName());
    assertEquals("post%", pg2.getTablePattern());
    assertEquals("public", pg2.getDefaultSchemas());
    assertEquals(Collections.singletonList("file:///opt/jdbc/postgresql.jar"), pg2.getClasspathElements().get(0).getClassesRootUrls());
    assertEquals(Collections.singletonMap("ssl", "false"), pg2.getDriverProperties());
    assertEquals("Blog console", manager.getRunConfigurationName(pg2));
    LocalDataSource lite2 = (LocalDataSource)manager.getDataSourceByID(lite.getUniqueId());
    assertTrue(lite2.isGlobal());
    assertEquals("jdbc:sqlite:/tmp/lite.db", lite2.getUrl());
    // Project sources get an ids file under the project's .idea folder, and global ones get one
    // under the configuration folder.
    assertTrue(new File(projectDir, ".idea/dataSources.ids").isFile());
    assertTrue(new File(configDir, "dataSources.ids").isFile());

    // Removing both sources and restarting must delete both ids files and drop the run
    // configuration mapping from misc.xml.
    manager.removeDataSource(pg2);
    manager.removeDataSource(lite2);
    project = restart(project);
    assertTrue(DataSourceManager.getInstance(project).getDataSources().isEmpty());
    assertFalse(new File(projectDir, ".idea/dataSources.ids").exists());
    assertFalse(new File(configDir, "dataSources.ids").exists());
    assertFalse(new String(Files.readAllBytes(new File(projectDir, ".idea/misc.xml").toPath()), "UTF-8").contains("console-mapping"));
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
  }

  @Test
  public void importByNameFindsSourcesWhateverTheCase() throws Exception {
    ProjectImpl project = Main.openProject(projectDir);
    DataSourceManager manager = DataSourceManager.getInstance(project);
    // A source named "lite" exists before the import asks for "Lite".
    manager.addDataSource(new LocalDataSource("lite", "org.sqlite.JDBC", "jdbc:sqlite:" + new File(projectDir, "lite.db"), "", ""));
    DataSourceProvider provider = new DataSourceProvider() {
      public DataSource createNewDataInstance(Project project, String name) {
        return new LocalDataSource(name, "org.sqlite.JDBC", "jdbc:sqlite:" + name, "", "");
      }
    };
    try {
      manager.importAndRefreshDataSources(new String[]{"Lite", "shop"}, provider, null);
      // fail throws an AssertionError, which the catch of Exception does not take, so the test
      // fails if the import raises nothing.
      fail("no SQLite driver is given, so the refresh fails");
    }
    catch (Exception e) {
      // One exception names both sources, and the lower-case "lite" shows that the existing source
      // was refreshed rather than a new one made.
      assertTrue(e.getMessage(), e.getMessage().contains("Cannot refresh the data source lite"));
      assertTrue(e.getMessage(), e.getMessage().contains("Cannot refresh the data source shop"));
    }
    // Two sources, not three: only "shop" came from the provider.
    assertEquals(2, manager.getDataSources().size());
    assertNotNull(manager.getDataSourceByName("shop"));
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
  }
}
