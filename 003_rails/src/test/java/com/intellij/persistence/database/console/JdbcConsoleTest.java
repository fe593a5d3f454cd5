package com.intellij.persistence.database.console;

import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.persistence.run.TabularDataHandler;
import com.intellij.persistence.run.ui.TableResultPanel;
import com.intellij.ui.content.Content;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionException;

import static org.junit.Assert.*;

// Jobs D12 and D9: "Run Query in Console" on a query in a Ruby string opens a JDBC console on the data source; there
// statements run with ctrl ENTER, results show in tabs, the history and parameters work, and Close ends the connection.
public class JdbcConsoleTest {
  private static final String QUERY = "select id, name from users order by id";

  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private ProjectImpl project;
  private File projectDir;

  @Before
  public void setUp() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    projectDir = temp.newFolder("app");
    Files.write(new File(projectDir, "q.rb").toPath(), ("SQL = \"" + QUERY + "\"\nputs SQL\n").getBytes("UTF-8"));
    project = Main.openProject(projectDir);
    File drivers = temp.newFolder("drivers");
    String[] jars = new String[2];
    String[] names = {"sqlite-jdbc-3.46.1.3.jar", "slf4j-api-1.7.36.jar"};
    for (int i = 0; i < jars.length; i++) {
      File jar = new File(drivers, names[i]);
      Files.copy(new File("target/drivers", names[i]).toPath(), jar.toPath());
      jars[i] = "file://" + jar.getPath();
    }
    LocalDataSource test = new LocalDataSource("test", "org.sqlite.JDBC", "jdbc:sqlite:" + new File(temp.getRoot(), "test.db"), null, null);
    test.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements(jars));
    DataSourceManager.getInstance(project).addDataSource(test);
  }

  @After
  public void tearDown() throws Exception {
    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  private static <T> T onEdt(final Callable<T> callable) throws Exception {
    final Object[] result = new Object[1];
    final Exception[] failure = new Exception[1];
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
    if (failure[0] != null) throw failure[0];
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  // ShowIntentionActions at the offset of q.rb, as host.Main runs it
  private void showIntentions(final int offset) throws Exception {
    final Editor editor = Main.createEditor(new File(projectDir, "q.rb"), offset);
    onEdt(new Callable<Object>() {
      public Object call() {
        final Map<String, Object> data = new HashMap<String, Object>();
        data.put(PlatformDataKeys.PROJECT.getName(), project);
        data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), LocalFileSystem.getInstance().findFileByIoFile(new File(projectDir, "q.rb")));
        data.put(PlatformDataKeys.EDITOR.getName(), editor);
        AnAction action = ActionManager.getInstance().getAction("ShowIntentionActions");
        AnActionEvent event = new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            return data.get(dataId);
          }
        }, new Presentation());
        action.update(event);
        action.actionPerformed(event);
        return null;
      }
    });
  }

  private List<JdbcConsole> consoles() throws Exception {
    return onEdt(new Callable<List<JdbcConsole>>() {
      public List<JdbcConsole> call() {
        return JdbcConsole.getActiveConsoles(project);
      }
    });
  }

  // types the text, selects all of it or leaves the caret at its end, and presses ctrl ENTER
  private String run(final JdbcConsole console, final String text, final boolean selectAll, String expected) throws Exception {
    onEdt(new Callable<Object>() {
      public Object call() {
        Editor editor = console.getLanguageConsole().getConsoleEditor();
        editor.getDocument().setText(text);
        if (selectAll) editor.getSelectionModel().setSelection(0, text.length());
        else editor.getCaretModel().moveToOffset(text.length());
        press(editor.getComponent(), "control ENTER");
        return null;
      }
    });
    return waitForOutput(console, expected);
  }

  private static void press(JComponent component, String keyStroke) {
    Object key = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(keyStroke));
    assertNotNull(keyStroke + " is bound", key);
    component.getActionMap().get(key).actionPerformed(new ActionEvent(component, 0, keyStroke));
  }

  private static String waitForOutput(final JdbcConsole console, String expected) throws Exception {
    for (int i = 0; i < 200; i++) {
      String text = onEdt(new Callable<String>() {
        public String call() {
          return ((LanguageConsoleViewImpl)console.getConsoleView()).getText();
        }
      });
      if (text.contains(expected)) return text;
      Thread.sleep(50);
    }
    fail("No \"" + expected + "\" in the console output: " + ((LanguageConsoleViewImpl)console.getConsoleView()).getText());
    return null;
  }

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

  private static String rows(final JdbcConsole console, final String tab) throws Exception {
    return onEdt(new Callable<String>() {
      public String call() {
        Content content = console.getUi().findContent(tab);
        assertNotNull(tab, content);
        StringBuilder sb = new StringBuilder();
        for (TabularDataHandler.Row row : find(content.getComponent(), TableResultPanel.class).getTable().getListTableModel().getItems()) {
          sb.append(row.rowNum).append(':').append(row.values[0]).append(' ').append(row.values[1]).append(';');
        }
        return sb.toString();
      }
    });
  }

  @Test
  public void runQueryInConsoleOpensAConsoleWithTheQueryOfTheString() throws Exception {
    showIntentions(2);
    assertTrue("not offered outside an SQL string", consoles().isEmpty());

    showIntentions(10);
    List<JdbcConsole> consoles = consoles();
    assertEquals(1, consoles.size());
    assertEquals("test", consoles.get(0).getTitle());
    assertEquals(QUERY, consoles.get(0).getLanguageConsole().getEditorDocument().getText());
  }

  @Test
  public void consoleRunsStatementsShowsResultsKeepsHistoryAsksParametersAndCloses() throws Exception {
    showIntentions(10);
    final JdbcConsole console = consoles().get(0);

    run(console, QUERY, false, "no such table: users");
    String output = run(console, "create table users(id integer primary key, name text);\ninsert into users(name) values ('ann'),('bob')", true,
                        "2 row(s) affected");
    assertTrue(output, output.contains("0 row(s) affected"));

    run(console, QUERY, false, "2 row(s) retrieved starting from 1");
    assertEquals("1:1 ann;2:2 bob;", rows(console, "Result 1"));

    onEdt(new Callable<Object>() {
      public Object call() {
        press(console.getLanguageConsole().getConsoleEditor().getComponent(), "control UP");
        press(console.getLanguageConsole().getConsoleEditor().getComponent(), "control UP");
        return null;
      }
    });
    assertEquals("insert into users(name) values ('ann'),('bob')", console.getLanguageConsole().getEditorDocument().getText());

    String previous = Messages.setTestInputAnswer("'bob'");
    try {
      run(console, "select id, name from users where name = ${n}", false, "1 row(s) retrieved starting from 1");
    }
    finally {
      Messages.setTestInputAnswer(previous);
    }
    assertEquals("1:2 bob;", rows(console, "Result 2"));

    onEdt(new Callable<Object>() {
      public Object call() {
        for (AbstractButton button : buttons(console.getUi().getComponent())) {
          if ("Close".equals(button.getToolTipText())) button.doClick();
        }
        return null;
      }
    });
    assertTrue(consoles().isEmpty());
    try {
      console.getEngine().executeStatement(QUERY, null);
      fail("the engine still runs statements after Close");
    }
    catch (RejectedExecutionException expected) {
    }
  }

  private static List<AbstractButton> buttons(Component component) {
    List<AbstractButton> result = new java.util.ArrayList<AbstractButton>();
    if (component instanceof AbstractButton) result.add((AbstractButton)component);
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) {
        result.addAll(buttons(child));
      }
    }
    return result;
  }
}
