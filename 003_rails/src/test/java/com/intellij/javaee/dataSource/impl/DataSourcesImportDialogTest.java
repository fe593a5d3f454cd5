/*
 * Opens a project on a temporary Rails-style app whose database.yml names a SQLite and a
 * PostgreSQL database. The test collects what every registered DataSourceInfoProvider finds there
 * and builds DataSourcesImportDialog over those variants. Helpers reach the dialog's private
 * checkbox tree by reflection, flatten it into one string per source, and build tree paths by
 * child index. The tests check the rows shown, unchecking with space, import on OK, and that a
 * name clash with an existing source keeps OK from succeeding. Setup sets test mode and a private
 * config path before opening the project, and teardown closes the project before clearing test
 * mode.
 */
package com.intellij.javaee.dataSource.impl;

import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.Pair;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.psi.PsiElement;
import com.intellij.ui.CheckboxTreeBase;
import com.intellij.ui.CheckedTreeNode;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

// The data sources that the Rails info provider finds in the project, imported through the dialog that the
// Database view's Import opens (the view is behind the edition check on this host, so the test begins behind it).
public class DataSourcesImportDialogTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private File blog;
  private ProjectImpl project;

  @Before
  public void setUp() throws Exception {
    // Both properties must be in place before Main.openProject, so the host starts in test mode
    // with its config inside the temporary folder.
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    blog = temp.newFolder("blog");
    // Only database.yml has content: development points at the SQLite file by a path relative to
    // the app, and test points at PostgreSQL with a user and password.
    write("config/environment.rb", "");
    write("db/development.sqlite3", "");
    write("config/database.yml", "development:\n  adapter: sqlite3\n  database: db/development.sqlite3\n" +
                                 "test:\n  adapter: postgresql\n  database: blog_test\n  username: rails\n  password: secret\n");
    project = Main.openProject(blog);
  }

  @After
  public void tearDown() throws Exception {
    Main.closeProject(project);
    System.clearProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY);
  }

  /**
   * Writes the text as UTF-8 below the app folder, creating any missing parent folders first.
   */
  private void write(String path, String text) throws Exception {
    final File file = new File(blog, path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  private DataSourcesImportDialog openDialog() {
    // Variants from all providers are appended in extension order; with no providers registered
    // the dialog gets an empty list.
    final List<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> variants = new ArrayList<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>>();
    for (DataSourceInfoProvider provider : DataSourceInfoProvider.EP_NAME.getExtensions()) {
      variants.addAll(provider.getDataSources(project));
    }
    return new DataSourcesImportDialog(project, variants);
  }

  private static CheckboxTreeBase tree(DataSourcesImportDialog dialog) throws Exception {
    // myTree is private, so the test depends on that field name; if it is renamed,
    // getDeclaredField throws NoSuchFieldException.
    final Field field = DataSourcesImportDialog.class.getDeclaredField("myTree");
    field.setAccessible(true);
    return (CheckboxTreeBase)field.get(dialog);
  }

  // each data source row: its name, whether it is checked, then its parameter rows
  private static List<String> rows(CheckboxTreeBase tree) {
    // A checked source gets " [x]" and an unchecked one " [ ]". Parameters are joined with " | ",
    // so an empty user or password leaves " |  | " at the end of the SQLite row.
    final List<String> rows = new ArrayList<String>();
    for (Object source : Collections.list(((DefaultMutableTreeNode)tree.getModel().getRoot()).children())) {
      final StringBuilder row = new StringBuilder(source + (((CheckedTreeNode)source).isChecked() ? " [x]" : " [ ]"));
      for (Object parameter : Collections.list(((DefaultMutableTreeNode)source).children())) {
        row.append(" | ").append(parameter);
      }
      rows.add(row.toString());
    }
    return rows;
  }

  /**
   * source picks a child of the root, and each later index goes one level down. For example,
   * pathOf(tree, 1, 3) is the fourth parameter of the second source: name, Project, driver, then
   * the URL row.
   */
  private static TreePath pathOf(CheckboxTreeBase tree, int source, int... child) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)((DefaultMutableTreeNode)tree.getModel().getRoot()).getChildAt(source);
    for (int i : child) {
      node = (DefaultMutableTreeNode)node.getChildAt(i);
    }
    return new TreePath(node.getPath());
  }

  private LocalDataSource source(String name) {
    // The cast assumes the manager holds LocalDataSource instances; an unknown name gives null,
    // which the first test expects for the unchecked source.
    return (LocalDataSource)DataSourceManager.getInstance(project).getDataSourceByName(name);
  }

  @Test
  public void foundSourcesAreShownCheckedAndImported() throws Exception {
    final DataSourcesImportDialog dialog = openDialog();
    final String sqlite = new File(blog, "db/development.sqlite3").getPath();
    // Both sources arrive checked. The SQLite URL uses the absolute path of the database file, and
    // its empty user and password show as blank rows. Each source has six parameter rows, so the
    // two sources make 2 × (1 + 6) = 14 visible rows.
    assertEquals(Arrays.asList(
      "Rails blog: development [x] | Rails blog: development | Project | org.sqlite.JDBC | jdbc:sqlite:" + sqlite + " |  | ",
      "Rails blog: test [x] | Rails blog: test | Project | org.postgresql.Driver | jdbc:postgresql://127.0.0.1/blog_test | rails | secret"),
      rows(tree(dialog)));
    // expanded from the hidden root: every source and parameter row shows
    assertEquals(14, tree(dialog).getRowCount());

    // Properties opens the data source dialog on the chosen one; its OK keeps the values
    final CheckboxTreeBase tree = tree(dialog);
    // The selection is a parameter row inside the second source, not the source row itself.
    tree.setSelectionPath(pathOf(tree, 1, 3));
    // Properties is taken as the first child of the group built with false, so reordering that
    // group changes which action runs here.
    final AnAction properties = dialog.createActionGroup(false).getChildren(null)[0];
    // The context returns null for every key, so the action's enabled state and its work come from
    // the dialog rather than from the event's data.
    final AnActionEvent event = new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        return null;
      }
    }, new Presentation());
    properties.update(event);
    assertTrue(event.getPresentation().isEnabled());
    // The import checked at the end still sees the PostgreSQL values unchanged after this dialog
    // has been confirmed.
    properties.actionPerformed(event);

    // space on the selected development row unchecks it: OK imports the test source alone
    tree.setSelectionPath(pathOf(tree, 0));
    // The key event goes straight to each of the tree's key listeners, so no focus is needed;
    // space toggles the check on the selected source row.
    for (KeyListener listener : tree.getKeyListeners()) {
      listener.keyPressed(new KeyEvent(tree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_SPACE, ' '));
    }
    // The first 27 characters are exactly the source name plus its check mark, so the parameter
    // rows are ignored.
    assertEquals("Rails blog: development [ ]", rows(tree).get(0).substring(0, 27));
    // In test mode show returns without user input and the dialog ends with OK, which imports only
    // the sources still checked.
    dialog.show();
    assertTrue(dialog.isOK());
    assertNull(source("Rails blog: development"));
    // The imported source keeps the driver, URL, user and password read from database.yml.
    assertEquals("org.postgresql.Driver jdbc:postgresql://127.0.0.1/blog_test rails secret",
                 source("Rails blog: test").getDriverClass() + " " + source("Rails blog: test").getUrl() + " " +
                 source("Rails blog: test").getUsername() + " " + source("Rails blog: test").getPassword());
  }

  @Test
  public void nameOfAnExistingSourceDisablesOk() throws Exception {
    // An existing source named "pg" is registered before the dialog collects its variants.
    DataSourceManager.getInstance(project).addDataSource(new LocalDataSource("pg", "org.postgresql.Driver", "jdbc:postgresql://127.0.0.1/blog", "", ""));
    final DataSourcesImportDialog dialog = openDialog();
    final CheckboxTreeBase tree = tree(dialog);
    // the name row's editor gives back "PG"
    tree.getModel().valueForPathChanged(pathOf(tree, 1, 0), "PG");
    // The clash message is read from the renderer of the source row at tree row 2, not from the
    // renamed parameter row.
    final JComponent renderer = (JComponent)tree.getCellRenderer().getTreeCellRendererComponent(
      tree, pathOf(tree, 1).getLastPathComponent(), false, true, false, 2, false);
    assertEquals("A data source named PG already exists", renderer.getToolTipText());
    // With the clash the dialog does not end with OK, and the manager still holds only the "pg"
    // source added above.
    dialog.show();
    assertFalse(dialog.isOK());
    assertEquals(1, DataSourceManager.getInstance(project).getDataSources().size());
  }
}
