/*
 * Starts the host in test mode on a temporary project holding one Ruby file whose string is an SQL
 * query. It registers a SQLite data source whose driver jars are copied from target/drivers, then
 * drives JdbcConsole and its result panels from the test thread. All Swing work goes through
 * onEdt, which runs a Callable on the event thread and rethrows its exception on the test thread.
 * Statements run in the background, so waitForOutput polls the console text and readiness until an
 * expected message appears. A static map records how far each console's output has been matched,
 * so waits must follow the order of the statements. Two tests also use a PostgreSQL source built
 * by person(), which needs a server at 127.0.0.1.
 */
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

// "Run Query in Console" on a query in a Ruby string opens a JDBC console on the data source; there
// statements run with ctrl ENTER, results show in tabs, the history and parameters work, and Close ends the connection.
public class JdbcConsoleTest {
  /**
   * The ordering by id keeps each page's rows fixed, which the paging checks depend on.
   */
  private static final String PERSON = "select * from person order by id";
  /**
   * An identity map compares consoles by reference, so each console object keeps its own match
   * offset, even across tests, since the map is static.
   */
  private static final Map<JdbcConsole, Integer> ourOutputSeen = new java.util.IdentityHashMap<JdbcConsole, Integer>();
  /**
   * In q.rb the string starts right after SQL = ", which is 7 characters long, so this query
   * occupies offsets 7 and up.
   */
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
    // Offset 2 falls inside the constant name and offset 10 inside "select", which the first test
    // relies on.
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
    // The SQLite database file lies in the temporary root and starts without tables; user and
    // password are null.
    LocalDataSource test = new LocalDataSource("test", "org.sqlite.JDBC", "jdbc:sqlite:" + new File(temp.getRoot(), "test.db"), null, null);
    // The driver jars are attached to this data source as its own classpath elements.
    test.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements(jars));
    DataSourceManager.getInstance(project).addDataSource(test);
  }

  @After
  public void tearDown() throws Exception {
    Main.closeProject(project);
    // The application is exited after the project is closed, before test mode is cleared.
    ApplicationImpl.getInstance().exit();
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  /**
   * invokeAndWait blocks until the callable has run. An Exception thrown inside, checked or
   * runtime, is kept and rethrown here. An AssertionError is not caught, so invokeAndWait throws
   * InvocationTargetException with it as the cause. onEdt must not be called on the event thread
   * itself, because invokeAndWait refuses that; nested Swing helpers such as press are therefore
   * called directly inside callables.
   */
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
    // A callable that returns null yields null, and the unchecked cast trusts the caller's type
    // argument.
    @SuppressWarnings("unchecked") T t = (T)result[0];
    return t;
  }

  // ShowIntentionActions at the offset of q.rb, as host.Main runs it
  private void showIntentions(final int offset) throws Exception {
    // Keys are DataKey names, the strings that DataContext.getData receives; runAction adds the
    // project to the same map.
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), LocalFileSystem.getInstance().findFileByIoFile(new File(projectDir, "q.rb")));
    data.put(PlatformDataKeys.EDITOR.getName(), Main.createEditor(new File(projectDir, "q.rb"), offset));
    runAction("ShowIntentionActions", data);
  }

  /**
   * update runs before actionPerformed as the platform does, but the resulting presentation is not
   * checked here, so the action is performed whether or not update enabled it.
   */
  private void runAction(final String id, final Map<String, Object> data) throws Exception {
    data.put(PlatformDataKeys.PROJECT.getName(), project);
    onEdt(new Callable<Object>() {
      public Object call() {
        AnAction action = ActionManager.getInstance().getAction(id);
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

  /**
   * The active consoles are read on the event thread, like every other console state in these
   * tests.
   */
  private List<JdbcConsole> consoles() throws Exception {
    return onEdt(new Callable<List<JdbcConsole>>() {
      public List<JdbcConsole> call() {
        return JdbcConsole.getActiveConsoles(project);
      }
    });
  }

  // types the text, selects all of it or leaves the caret at its end, and presses ctrl ENTER
  private String run(final JdbcConsole console, final String text, final boolean selectAll, String expected) throws Exception {
    // setText replaces the whole document. With selectAll, the selection covers every statement
    // typed; otherwise the caret sits at the end, and the statement there is what runs.
    onEdt(new Callable<Object>() {
      public Object call() {
        Editor editor = console.getLanguageConsole().getConsoleEditor();
        editor.getDocument().setText(text);
        if (selectAll) editor.getSelectionModel().setSelection(0, text.length());
        else editor.getCaretModel().moveToOffset(text.length());
        // press runs inside this callable because it touches Swing directly and must not start
        // another invokeAndWait.
        press(editor.getComponent(), "control ENTER");
        return null;
      }
    });
    // The wait runs on the test thread, so the statement can finish in the background meanwhile.
    return waitForOutput(console, expected);
  }

  /**
   * The action bound to the key stroke, for example "control ENTER", is looked up in the
   * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT input map and called directly, so no focus or real key
   * event is needed; a missing binding fails the assertion.
   */
  private static void press(JComponent component, String keyStroke) {
    Object key = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(keyStroke));
    assertNotNull(keyStroke + " is bound", key);
    component.getActionMap().get(key).actionPerformed(new ActionEvent(component, 0, keyStroke));
  }

  // the output since the text that the wait before found, once it holds the text expected and the work has ended
  private static String waitForOutput(final JdbcConsole console, String expected) throws Exception {
    // 600 tries with a 50 ms sleep give about 30 seconds, plus the event-thread calls, before the
    // test fails.
    for (int i = 0; i < 600; i++) {
      String text = onEdt(new Callable<String>() {
        public String call() {
          return ((LanguageConsoleViewImpl)console.getConsoleView()).getText();
        }
      });
      Integer seen = ourOutputSeen.get(console);
      // Only output after the last match is searched; for example, with seen 120 the search starts
      // at character 120.
      text = text.substring(seen == null ? 0 : seen);
      // The expected text alone is not enough: ready must also hold on two calls made one after
      // the other, each its own event-thread round trip.
      if (text.contains(expected) && ready(console) && ready(console)) {
        // The new offset is seen + the match's index in the cut text + the expected length. With
        // seen 100, a match at 20 and a length of 16, the next wait starts at 136, so the same
        // message is not found twice.
        ourOutputSeen.put(console, (seen == null ? 0 : seen) + text.indexOf(expected) + expected.length());
        return text;
      }
      Thread.sleep(50);
    }
    fail("No \"" + expected + "\" in the console output: " + ((LanguageConsoleViewImpl)console.getConsoleView()).getText());
    return null;
  }

  // the statement has ended and no result page is loading
  private static boolean ready(final JdbcConsole console) throws Exception {
    return onEdt(new Callable<Boolean>() {
      public Boolean call() {
        // The console's own state is combined with every tab holding a TableResultPanel; a tab
        // without one counts as ready.
        boolean ready = console.isReady();
        for (Content content : console.getUi().getContentManager().getContents()) {
          TableResultPanel panel = find(content.getComponent(), TableResultPanel.class);
          ready &= panel == null || panel.isReady();
        }
        return ready;
      }
    });
  }

  /**
   * Depth-first, checking the component before its children, and the first match wins. A null
   * component or no match gives null.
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

  /**
   * Each row becomes rowNum:first value second value; for example "3:3 cid;" is the third row of
   * the result, with id 3. A missing tab fails the assertion.
   */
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
    // Offset 2 is in the constant name, outside the SQL string, so nothing opens a console.
    showIntentions(2);
    assertTrue("not offered outside an SQL string", consoles().isEmpty());

    // Offset 10 is inside the query; the console is titled after the data source, and its editor
    // is filled with the query.
    showIntentions(10);
    List<JdbcConsole> consoles = consoles();
    assertEquals(1, consoles.size());
    assertEquals("test", consoles.get(0).getTitle());
    assertEquals(QUERY, consoles.get(0).getLanguageConsole().getEditorDocument().getText());

    // now the running console comes first among the choices, and the query runs there
    showIntentions(10);
    // The SQLite database has no users table yet, so this run ends with that error, and the
    // console count stays 1.
    waitForOutput(consoles.get(0), "no such table: users");
    assertEquals(1, consoles().size());
  }

  @Test
  public void consoleRunsStatementsShowsResultsKeepsHistoryAsksParametersAndCloses() throws Exception {
    showIntentions(10);
    final JdbcConsole console = consoles().get(0);

    // This first failure also moves the match offset past that error message.
    run(console, QUERY, false, "no such table: users");
    // Both statements are selected and separated by ";\n". The wait stops at the insert's "2
    // row(s) affected", so the returned text also holds the create's "0 row(s) affected" before
    // it.
    String output = run(console, "create table users(id integer primary key, name text);\ninsert into users(name) values ('ann'),('bob')", true,
                        "2 row(s) affected");
    assertTrue(output, output.contains("0 row(s) affected"));

    // With the caret at the end, only the query runs, and both rows fit on the first page.
    run(console, QUERY, false, "2 row(s) retrieved starting from 1");
    assertEquals("1:1 ann;2:2 bob;", rows(console, "Result 1"));

    // The first ctrl UP brings back the last query, and the second brings back the insert on its
    // own, so the history stores each statement of the earlier two-statement run as a separate
    // entry.
    onEdt(new Callable<Object>() {
      public Object call() {
        press(console.getLanguageConsole().getConsoleEditor().getComponent(), "control UP");
        press(console.getLanguageConsole().getConsoleEditor().getComponent(), "control UP");
        return null;
      }
    });
    assertEquals("insert into users(name) values ('ann'),('bob')", console.getLanguageConsole().getEditorDocument().getText());

    // The parameter prompt gets 'bob' with its quotes, so the substituted text is an SQL string
    // literal. The previous answer is restored in finally so later tests are not affected.
    String previous = Messages.setTestInputAnswer("'bob'");
    try {
      run(console, "select id, name from users where name = ${n}", false, "1 row(s) retrieved starting from 1");
    }
    finally {
      Messages.setTestInputAnswer(previous);
    }
    // The parameterized query opens a second tab that holds only bob's row.
    assertEquals("1:2 bob;", rows(console, "Result 2"));

    // Properties shows the separator escaped and keeps it as it is
    ((TextScriptModel)console.getScriptModel()).setStatementSeparator("\n");
    click(console.getUi().getComponent(), "Properties");
    // The page size reads 1000 here; the table test writes 2 under the same key before it creates
    // its console.
    assertEquals("\n", com.intellij.ide.util.PropertiesComponent.getInstance(project).getValue("JdbcConsole.PlainText.StatementSeparator"));
    assertEquals("1000", com.intellij.ide.util.PropertiesComponent.getInstance(project).getValue("JdbcConsole.ResultPageSize"));

    onEdt(new Callable<Object>() {
      public Object call() {
        // The button is found by its tooltip, and every button with that tooltip is clicked.
        for (AbstractButton button : buttons(console.getUi().getComponent())) {
          if ("Close".equals(button.getToolTipText())) button.doClick();
        }
        return null;
      }
    });
    // Once closed, the console leaves the active list, and its engine refuses new statements with
    // RejectedExecutionException, the exception java.util.concurrent executors throw after
    // shutdown.
    assertTrue(consoles().isEmpty());
    try {
      console.getEngine().executeStatement(QUERY, null);
      fail("the engine still runs statements after Close");
    }
    catch (RejectedExecutionException expected) {
    }
  }

  /**
   * Collects every AbstractButton in depth-first order, including the component itself if it is
   * one.
   */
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

  private static TableResultPanel panel(final JdbcConsole console, final String tab) throws Exception {
    return onEdt(new Callable<TableResultPanel>() {
      public TableResultPanel call() {
        // Unlike rows, there is no assertion on the tab, so a missing tab fails with an exception
        // from the null content.
        return find(console.getUi().findContent(tab).getComponent(), TableResultPanel.class);
      }
    });
  }

  /**
   * Every button with that tooltip is clicked; if none matches, nothing happens, and only a later
   * wait reveals it.
   */
  private static void click(final Component component, final String toolTip) throws Exception {
    onEdt(new Callable<Object>() {
      public Object call() {
        for (AbstractButton button : buttons(component)) {
          if (toolTip.equals(button.getToolTipText())) button.doClick();
        }
        return null;
      }
    });
  }

  // the host action with that id in the table's data context
  private static void perform(final TableResultPanel panel, final String actionId) throws Exception {
    onEdt(new Callable<Object>() {
      public Object call() {
        // The event carries the table's own data context from DataManager, so $Copy and $Delete
        // act on the table. Unlike runAction, this asserts that the action is enabled before
        // performing it.
        AnAction action = ActionManager.getInstance().getAction(actionId);
        AnActionEvent event = new AnActionEvent(null, com.intellij.ide.DataManager.getInstance().getDataContext(panel.getTable()), "",
                                                new Presentation(), ActionManager.getInstance(), 0);
        action.update(event);
        assertTrue(actionId + " is enabled", event.getPresentation().isEnabled());
        action.actionPerformed(event);
        return null;
      }
    });
  }

  private static String clipboard() throws Exception {
    // The clipboard is read on the calling thread as plain text; content that is not text makes
    // getData throw.
    return (String)java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor);
  }

  private static void select(final TableResultPanel panel, final int row, final int column) throws Exception {
    onEdt(new Callable<Object>() {
      public Object call() {
        // A pending edit is cancelled, not stopped, so its value is dropped before the selection
        // moves.
        if (panel.getTable().isEditing()) panel.getTable().getCellEditor().cancelCellEditing();
        panel.getTable().changeSelection(row, column, false, false);
        return null;
      }
    });
  }

  /**
   * Joins the first two columns of each row as "a b;", in the order the SQL gives them.
   */
  private static String query(java.sql.Connection connection, String sql) throws Exception {
    java.sql.ResultSet resultSet = connection.createStatement().executeQuery(sql);
    StringBuilder sb = new StringBuilder();
    while (resultSet.next()) {
      sb.append(resultSet.getString(1)).append(' ').append(resultSet.getString(2)).append(';');
    }
    return sb.toString();
  }

  // the data source pg with the table person of 5 rows, on the PostgreSQL that .ci/run starts
  private LocalDataSource person() throws Exception {
    // The PostgreSQL driver jar is copied into the temporary root and attached to the source as
    // its only classpath element.
    File jar = new File(temp.getRoot(), "postgresql.jar");
    Files.copy(new File("target/drivers/postgresql-42.2.28.jre7.jar").toPath(), jar.toPath());
    LocalDataSource pg = new LocalDataSource("pg", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1/blog", "rails", "rails");
    pg.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements("file://" + jar.getPath()));
    DataSourceManager.getInstance(project).addDataSource(pg);
    // A direct connection drops and recreates person, so each call starts from the same five rows
    // whatever an earlier test changed.
    java.sql.Connection connection = pg.getConnection(project);
    java.sql.Statement statement = connection.createStatement();
    statement.execute("drop table if exists person");
    statement.execute("create table person(id int primary key, name text, born date)");
    statement.execute("insert into person values (1, 'ann', '1990-01-01'), (2, 'bob', '2001-02-03'), (3, 'cid', '1985-05-05'), " +
                      "(4, 'dan', '2003-03-03'), (5, 'eve', '2010-10-10')");
    connection.close();
    return pg;
  }

  @Test
  public void resultTablePagesSortsSearchesCopiesAndEditsRows() throws Exception {
    final LocalDataSource pg = person();
    java.sql.Connection connection = pg.getConnection(project);
    try {
      // The page size must be stored before the console is created, so results come in pages of
      // two: 1–2, 3–4, then 5 alone.
      com.intellij.ide.util.PropertiesComponent.getInstance(project).setValue("JdbcConsole.ResultPageSize", "2");
      final JdbcConsole console = onEdt(new Callable<JdbcConsole>() {
        public JdbcConsole call() {
          JdbcConsole console = new JdbcConsole(project, pg, null, "");
          console.showConsole(true);
          return console;
        }
      });

      // The first row of each page appears in its message: "starting from 1", then 3, then 5.
      run(console, PERSON, false, "2 row(s) retrieved starting from 1");
      assertEquals("1:1 ann;2:2 bob;", rows(console, "Result 1"));
      final TableResultPanel panel = panel(console, "Result 1");
      // The paging and Add Row buttons are searched for within this tab's component.
      Component tab = console.getUi().findContent("Result 1").getComponent();
      click(tab, "Next Page");
      waitForOutput(console, "2 row(s) retrieved starting from 3");
      assertEquals("3:3 cid;4:4 dan;", rows(console, "Result 1"));
      click(tab, "Next Page");
      waitForOutput(console, "1 row(s) retrieved starting from 5");
      assertEquals("5:5 eve;", rows(console, "Result 1"));
      click(tab, "Previous Page");
      waitForOutput(console, "2 row(s) retrieved starting from 3");
      assertEquals("3:3 cid;4:4 dan;", rows(console, "Result 1"));

      // copy: a cell, then all rows (ctrl A) tab-separated with every column but the index
      select(panel, 1, 2);
      perform(panel, "$Copy");
      assertEquals("dan", clipboard());
      onEdt(new Callable<Object>() {
        public Object call() {
          panel.getTable().selectAll();
          return null;
        }
      });
      perform(panel, "$Copy");
      // Only the current page is copied, with rows joined by a newline and no newline after the
      // last row.
      assertEquals("3\tcid\t1985-05-05\n4\tdan\t2003-03-03", clipboard());

      // a header click sorts: twice by name, descending
      onEdt(new Callable<Object>() {
        public Object call() {
          // Clicks on view column 2, the name. Two clicks give descending order, so among cid and
          // dan on this page, dan comes first.
          javax.swing.table.JTableHeader header = panel.getTable().getTableHeader();
          java.awt.Rectangle rect = header.getHeaderRect(2);
          for (int i = 0; i < 2; i++) {
            header.dispatchEvent(new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, rect.x + 5, rect.y + 5, 1,
                                                               false, java.awt.event.MouseEvent.BUTTON1));
          }
          assertEquals("dan", panel.getTable().getValueAt(0, 2));
          return null;
        }
      });

      // typing finds a row
      onEdt(new Callable<Object>() {
        public Object call() {
          // Typing starts from row 0, column 1. The typed characters "da" move the selection to
          // the row whose name matches.
          panel.getTable().changeSelection(0, 1, false, false);
          for (char c : "da".toCharArray()) {
            // as the focused table receives it
            for (java.awt.event.KeyListener listener : panel.getTable().getKeyListeners()) {
              // Key events go straight to the table's listeners, which is how the focused table
              // would receive them.
              listener.keyTyped(new java.awt.event.KeyEvent(panel.getTable(), java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                                                            java.awt.event.KeyEvent.VK_UNDEFINED, c));
            }
          }
          assertEquals("dan", panel.getTable().getValueAt(panel.getTable().getSelectedRow(), 2));
          return null;
        }
      });

      // a cell edited through its editor; the editor moves to the row below, on the same page
      onEdt(new Callable<Object>() {
        public Object call() {
          // The name of the selected row is edited with markup characters, which later show up
          // unchanged in the copy and popup checks.
          int row = panel.getTable().getSelectedRow();
          assertTrue(panel.getTable().editCellAt(row, 2));
          ((javax.swing.JTextField)panel.getTable().getEditorComponent()).setText("<b>don</b>");
          // stopCellEditing returns true when the value is accepted; the update then runs in the
          // background, hence the wait.
          assertTrue(panel.getTable().getCellEditor().stopCellEditing());
          return null;
        }
      });
      waitForOutput(console, "1 row(s) updated");
      // rows reads the model's item list, which keeps id order whatever the view's sorting is, so
      // dan's row is still second.
      assertEquals("3:3 cid;4:4 <b>don</b>;", rows(console, "Result 1"));

      // a new row deleted before it is saved leaves the rows of the page
      click(tab, "Add Row");
      onEdt(new Callable<Object>() {
        public Object call() {
          // Add Row may leave an editor open; it is cancelled, and the model's last row is
          // converted to its view position because the view is sorted.
          if (panel.getTable().isEditing()) panel.getTable().getCellEditor().cancelCellEditing();
          int row = panel.getTable().convertRowIndexToView(panel.getRowCount() - 1);
          panel.getTable().changeSelection(row, 2, false, false);
          return null;
        }
      });
      // Deleting a row that was never saved sends no statement, so nothing is waited for, and the
      // page keeps its two rows.
      perform(panel, "$Delete");
      assertEquals("3:3 cid;4:4 <b>don</b>;", rows(console, "Result 1"));

      // a new row on the second page is number 5, and goes to the database once all its cells are set
      click(tab, "Add Row");
      onEdt(new Callable<Object>() {
        public Object call() {
          if (panel.getTable().isEditing()) panel.getTable().getCellEditor().cancelCellEditing();
          List<TabularDataHandler.Row> items = panel.getTable().getListTableModel().getItems();
          // The new item's rowNum continues the page's numbering: after rows 3 and 4 it is 5.
          assertEquals(5, items.get(items.size() - 1).rowNum);
          return null;
        }
      });
      // typed one cell after the other: the editor moves on in between, and the new row stays selected
      for (final Object value : new Object[]{6, "fay", java.sql.Date.valueOf("2005-05-05")}) {
        onEdt(new Callable<Object>() {
          public Object call() {
            // Each call fills the first empty cell among columns 1 to 3, so the three calls set id
            // 6, the name and the born date in turn. Each call also asserts that the new row is
            // still selected.
            if (panel.getTable().isEditing()) panel.getTable().getCellEditor().cancelCellEditing();
            int row = panel.getTable().convertRowIndexToView(panel.getRowCount() - 1);
            assertEquals(row, panel.getTable().getSelectedRow());
            for (int column = 1; column < 4; column++) {
              if (panel.getTable().getValueAt(row, column) == null) {
                panel.getTable().setValueAt(value, row, column);
                break;
              }
            }
            return null;
          }
        });
      }
      // The insert is sent once the last cell is set, and the page then reloads; the two waits
      // must come in that order because of the match offset.
      waitForOutput(console, "1 row inserted");
      waitForOutput(console, "2 row(s) retrieved starting from 3");

      // a confirmed delete of the selected row
      onEdt(new Callable<Object>() {
        public Object call() {
          // The selection lands on the row named cid; if several rows matched, the last one would
          // win.
          for (int row = 0; row < panel.getTable().getRowCount(); row++) {
            if ("cid".equals(panel.getTable().getValueAt(row, 2))) panel.getTable().changeSelection(row, 2, false, false);
          }
          return null;
        }
      });
      perform(panel, "$Delete");
      waitForOutput(console, "1 row(s) deleted");
      // A direct query checks the database itself: id 3 is gone, dan's name holds the edited text,
      // and the inserted id 6 is present.
      assertEquals("1 ann;2 bob;4 <b>don</b>;5 eve;6 fay;", query(connection, "select id, name from person order by id"));

      // with the id column hidden (a middle click on its header), copy still takes the cell selected
      onEdt(new Callable<Object>() {
        public Object call() {
          // Column 0 is hidden, so view column 1 now holds the name; the copy returns the edited
          // name exactly as it was typed.
          panel.setColumnEnabled(0, false);
          panel.getTable().changeSelection(0, 1, false, false);
          return null;
        }
      });
      perform(panel, "$Copy");
      assertEquals("<b>don</b>", clipboard());

      // ctrl Q shows that value in a popup, as HTML that keeps its markup characters as text (the tool window shows no frame in tests: the table gets one)
      final String value = clipboard();
      onEdt(new Callable<Object>() {
        public Object call() throws Exception {
          javax.swing.JFrame frame = new javax.swing.JFrame();
          frame.add(panel);
          frame.pack();
          frame.setVisible(true);
          press(panel.getTable(), "control Q");
          javax.swing.JPopupMenu popup = null;
          // The popup is the first JPopupMenu found under any showing window. Its editor pane's
          // text, trimmed, must equal the copied value with its tags as plain characters.
          for (java.awt.Window window : java.awt.Window.getWindows()) {
            if (popup == null && window.isShowing()) popup = find(window, javax.swing.JPopupMenu.class);
          }
          javax.swing.JEditorPane pane = find(popup, javax.swing.JEditorPane.class);
          assertEquals(value, pane.getDocument().getText(0, pane.getDocument().getLength()).trim());
          // The popup is hidden and the frame disposed so that no window stays open for later
          // tests.
          popup.setVisible(false);
          frame.dispose();
          return null;
        }
      });
    }
    finally {
      // The direct connection is closed even when an assertion above fails.
      connection.close();
    }
  }

  @Test
  public void tableFileShowsTheTableWithFiltersAndOrdering() throws Exception {
    final LocalDataSource pg = person();
    // a column whose name needs quotes
    java.sql.Connection connection = pg.getConnection(project);
    // The quoted mixed-case name keeps its case in PostgreSQL, and the column is filled with each
    // name in upper case, such as EVE.
    connection.createStatement().execute("alter table person add column \"Nick\" text");
    connection.createStatement().execute("update person set \"Nick\" = upper(name)");
    connection.close();
    // The metadata refresh must return null, so the new column is known before the table file is
    // opened.
    assertNull(pg.refreshMetaData(project, null, true, true));
    // The table file's URL uses the dbDummy scheme with a path built from the project, the
    // source's unique id and the qualified name public.person.
    final com.intellij.openapi.vfs.VirtualFile file = com.intellij.openapi.vfs.VirtualFileManager.getInstance().findFileByUrl(
      "dbDummy://" + com.intellij.persistence.database.vfs.DatabaseTableVirtualFileImpl.getPath(project, pg.getUniqueId(), "public.person"));
    Map<String, Object> data = new HashMap<String, Object>();
    data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), file);
    runAction("OpenFile", data);
    final TableResultPanel panel = onEdt(new Callable<TableResultPanel>() {
      public TableResultPanel call() {
        return find(com.intellij.openapi.fileEditor.FileEditorManager.getInstance(project).getEditors(file)[0].getComponent(),
                    TableResultPanel.class);
      }
    });
    // The panel's columns are id, name, born and Nick, and names reads values[1]; the rows first
    // load in id order.
    assertEquals("ann bob cid dan eve ", names(panel));

    onEdt(new Callable<Object>() {
      public Object call() {
        Map<TabularDataHandler.Column, com.intellij.persistence.run.ui.FiltersAndOrderingDialog.Params> params =
          new HashMap<TabularDataHandler.Column, com.intellij.persistence.run.ui.FiltersAndOrderingDialog.Params>();
        for (TabularDataHandler.Column column : panel.getColumns()) {
          params.put(column, new com.intellij.persistence.run.ui.FiltersAndOrderingDialog.Params());
        }
        // Only columns 2 and 3 get settings. Filtering born > 2000-01-01 keeps bob (2001), dan
        // (2003) and eve (2010), and order 1 on Nick sorts them EVE, DAN, BOB.
        params.get(panel.getColumns()[2]).filter = "> '2000-01-01'";
        params.get(panel.getColumns()[3]).order = 1;
        panel.setColumnParams(params);
        return null;
      }
    });
    assertEquals("eve dan bob ", names(panel));
  }

  // the names of the rows, once the panel has loaded them
  private static String names(final TableResultPanel panel) throws Exception {
    // Polls up to 200 times with a 50 ms sleep, about 10 seconds; the panel counts as loaded once
    // it is ready and has its columns.
    for (int i = 0; i < 200; i++) {
      boolean ready = onEdt(new Callable<Boolean>() {
        public Boolean call() {
          return panel.isReady() && panel.getColumns() != null;
        }
      });
      if (ready) {
        // what the load left for the event thread has run too
        return onEdt(new Callable<String>() {
          public String call() {
            StringBuilder sb = new StringBuilder();
            for (TabularDataHandler.Row row : panel.getTable().getListTableModel().getItems()) {
              sb.append(row.values[1]).append(' ');
            }
            return sb.toString();
          }
        });
      }
      Thread.sleep(50);
    }
    // Reached only if the panel never became ready with its columns within the polling time.
    fail("the table was not loaded");
    return null;
  }
}
