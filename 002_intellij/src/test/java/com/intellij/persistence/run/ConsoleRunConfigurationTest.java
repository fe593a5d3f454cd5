/*
 * Tests the Database console run configuration. The first test saves a configuration bound to a
 * SQLite source, reopens the project, runs it through the host's Run action, and waits until the
 * console shows a query's result. It then checks that the driver manager gives out a proxy driver
 * for that configuration and that this driver stops working once the project closes. The second
 * test checks that with no configuration a temporary one named Default is chosen and selected, and
 * that the configurations popup marks the source's own. Each test opens its own project.
 */
package com.intellij.persistence.run;

import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.persistence.database.console.JdbcConsole;
import com.intellij.persistence.database.console.JdbcConsoleContextProvider;
import com.intellij.persistence.database.console.JdbcDriverManager;
import com.intellij.util.Processor;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import host.ApplicationImpl;
import host.Main;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

// A Database console run configuration reaches its data source through a driver in its own JVM.
public class ConsoleRunConfigurationTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private File projectDir;

  @Before
  public void setUp() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    // The project folder each test opens; the first test opens it twice, so the second open reads
    // what the first left.
    projectDir = temp.newFolder("shop");
  }

  @After
  public void tearDown() {
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  @Test
  public void queryIsAnsweredThroughTheConfigurationsJvm() throws Exception {
    // the driver jar in a folder of its own, as a user gives it to the data source
    final File driver = new File(temp.newFolder("drivers"), "sqlite-jdbc.jar");
    Files.copy(new File("target/jdbc-drivers/sqlite-jdbc-3.46.1.3.jar").toPath(), driver.toPath());
    Project project = Main.openProject(projectDir);
    // Empty user and password; the database file lives in the project folder.
    final LocalDataSource source = new LocalDataSource("test", "org.sqlite.JDBC", "jdbc:sqlite:" + new File(projectDir, "test.db"), "", "");
    source.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements("file://" + driver.getPath()));
    DataSourceManager.getInstance(project).addDataSource(source);
    final RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
    // Uses the type's first factory; the console context from the source ties the configuration to
    // that source.
    final RunnerAndConfigurationSettings settings = runManager.createRunConfiguration("db", ConsoleRunConfigurationType.getInstance().getConfigurationFactories()[0]);
    ((ConsoleRunConfiguration)settings.getConfiguration()).setConsoleContext(JdbcConsoleContextProvider.createConsoleContext(source));
    runManager.addConfiguration(settings, false);
    // The project is closed and the application exited before the reopen, which has to find the
    // configuration and the source again.
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();

    project = Main.openProject(projectDir);
    // A final copy of the project for the anonymous classes below.
    final Project reopened = project;
    // The only configuration, the one saved before the reopen.
    final ConsoleRunConfiguration configuration = ConsoleRunConfiguration.getConsoleRunConfigurations(project).get(0);
    final LocalDataSource test = (LocalDataSource)DataSourceManager.getInstance(project).getDataSourceByName("test");
    // the host's Run on the selected configuration opens its console; the query goes to the driver in the other JVM
    final JdbcConsole[] console = new JdbcConsole[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // The context answers only the project, which is all the Run action is given.
        final AnActionEvent event = new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            return PlatformDataKeys.PROJECT.getName().equals(dataId) ? reopened : null;
          }
        }, new Presentation());
        ActionManager.getInstance().getAction("Run").actionPerformed(event);
        console[0] = JdbcConsole.getActiveConsoles(reopened).get(0);
        // The input text is set, then the script model is told the document changed so it takes up
        // the new text, and only then are the queries run.
        console[0].getLanguageConsole().setInputText("select sqlite_version()");
        console[0].getScriptModel().documentChanged(console[0].getLanguageConsole().getEditorDocument());
        console[0].executeQueries(console[0].getScriptModel());
      }
    });
    String output = "";
    // Polls the console text up to 600 times at 50 ms, about 30 seconds, until the result line
    // appears.
    for (int i = 0; i < 600 && !output.contains("retrieved"); i++) {
      Thread.sleep(50);
      output = ((LanguageConsoleViewImpl)console[0].getConsoleView()).getText();
    }
    assertTrue(output, output.contains("1 row(s) retrieved starting from 1"));
    final JdbcDriverManager manager = JdbcDriverManager.getDriverManager(project);
    // The reopened source has exactly this configuration active.
    assertEquals(Collections.singletonList(configuration), manager.getActiveConfigurations(test));
    final java.sql.Driver remote = manager.getDriver(test, configuration);
    // The driver handed out is a java.lang.reflect proxy, whose calls go to the configuration's
    // JVM.
    assertTrue(java.lang.reflect.Proxy.isProxyClass(remote.getClass()));

    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
    try {
      // After the project closes, connecting through that driver has to throw; a successful return
      // fails the test.
      remote.connect(test.getUrl(), test.getConnectionProperties());
      fail("the configuration's JVM ends with the project");
    }
    catch (Exception expected) {
    }
  }

  @Test
  @SuppressWarnings("unchecked")
  public void withNoConfigurationATemporaryOneIsChosen() throws Exception {
    final Project project = Main.openProject(projectDir);
    final List<ConsoleRunConfiguration> chosen = new ArrayList<ConsoleRunConfiguration>();
    // The processor collects every configuration chosen; add returns true.
    ConsoleRunConfiguration.chooseConfigurationType(project, null, null, null, new Processor<ConsoleRunConfiguration>() {
      public boolean process(ConsoleRunConfiguration configuration) {
        return chosen.add(configuration);
      }
    });
    assertEquals(1, chosen.size());
    // With no configuration, one named Default is made, selected and marked temporary.
    assertEquals("Default", chosen.get(0).getName());
    final RunnerAndConfigurationSettings settings = RunManagerEx.getInstanceEx(project).getSelectedConfiguration();
    assertSame(chosen.get(0), settings.getConfiguration());
    assertTrue(settings.isTemporary());

    // with two configurations the chooser lists them by name, the data source's own marked
    final RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
    // Adds a saved configuration "b", so the run manager now holds two.
    runManager.addConfiguration(runManager.createRunConfiguration("b", ConsoleRunConfigurationType.getInstance().getConfigurationFactories()[0]), false);
    // Passing "b" makes it the data source's own configuration, so the popup marks it with " *"
    // and makes its row, index 1, the default.
    final ListPopupStep<?> step = ConsoleRunConfiguration.getConfigurationsPopupStep(project, "b", null);
    assertEquals(1, step.getDefaultOptionIndex());
    assertEquals("b *", ((ListPopupStep<ConsoleRunConfiguration>)step).getTextFor((ConsoleRunConfiguration)step.getValues().get(1)));
    // The project is closed and the application exited within the test, because tearDown only
    // clears the property.
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
  }
}
