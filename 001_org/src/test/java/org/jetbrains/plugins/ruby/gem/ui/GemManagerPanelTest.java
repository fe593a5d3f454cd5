/*
 * Checks quick install and the gems settings page, including its edit and add dialogs and the
 * requirements viewer, against a local gem source holding hello 1.0.0 and 2.0.0. That source is
 * the only one in the user's .gemrc, which is deleted after the class. open() gives each test a
 * fresh project with the SDK's gem URLs stored, its gem list refreshed and hello 1.0.0 attached. A
 * handler set with DialogWrapper.setTestHandler is called with each dialog: it drives the dialog
 * by clicking buttons and check boxes, records what it saw in a list, returns the exit code, and
 * is cleared by each test that sets one. The static dir holds the last opened project's folder,
 * which moduleFile() reads.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.ide.actions.ShowSettingsAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.CheckBoxList;
import com.intellij.util.Function;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.gem.actions.QuickInstallGemAction;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.module.ui.GemRequirementsViewer;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.*;

// Quick install, the gems settings page with its edit dialog and requirements viewer.
public class GemManagerPanelTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  /**
   * Written in the class setup into the home folder's .gemrc, replacing any content there, and
   * deleted after all tests.
   */
  private static File gemrc;
  /**
   * Each open() sets this to a new folder, so moduleFile() reads from the project opened last; the
   * reopen in the settings test reuses it.
   */
  private static File dir;

  /**
   * Like the gem helpers of the other tests: standard input comes from /dev/null, and any non-zero
   * exit fails the test.
   */
  private static void run(File dir, String... command) throws Exception {
    assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().redirectInput(new File("/dev/null")).start().waitFor());
  }

  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  // a local gem source with hello 1.0.0 and 2.0.0 as the only gem source; 1.0.0 installed
  @BeforeClass
  public static void localSource() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File source = temp.newFolder("source");
    // Each version is built in its own folder from the same gemspec text, apart from the version,
    // and copied into source/gems; on the second pass mkdirs finds the folder already there.
    for (String version : new String[]{"1.0.0", "2.0.0"}) {
      final File gem = temp.newFolder("hello" + version);
      write(new File(gem, "lib/hello.rb"), "module Hello; end\n");
      write(new File(gem, "hello.gemspec"), "Gem::Specification.new do |s|\n  s.name = 'hello'\n  s.version = '" + version + "'\n" +
                                            "  s.summary = 'Hello'\n  s.authors = ['Tester']\n  s.files = ['lib/hello.rb']\nend\n");
      run(gem, "gem", "build", "hello.gemspec");
      new File(source, "gems").mkdirs();
      Files.copy(new File(gem, "hello-" + version + ".gem").toPath(), new File(source, "gems/hello-" + version + ".gem").toPath());
    }
    // Indexes source/gems, so the folder's file URI works as a gem source for install and search.
    run(source, "gem", "generate_index", "-d", source.getPath());
    gemrc = new File(System.getenv("HOME"), ".gemrc");
    write(gemrc, "---\n:sources:\n- " + source.toURI() + "\n");
    // Only 1.0.0 is installed; 2.0.0 stays in the source for Install... and quick install to
    // fetch.
    run(source, "gem", "install", "--local", "--user-install", "gems/hello-1.0.0.gem");
  }

  @AfterClass
  public static void removeSource() {
    gemrc.delete();
  }

  // the gem roots are found outside unit-test mode and kept with the SDK
  private static ProjectImpl open() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "false");
    dir = temp.newFolder();
    final ProjectImpl project = Main.openProject(dir);
    Main.waitForPendingWork();
    final Sdk sdk = RubySdkType.findRubySdkForModule(project.getModule());
    // All three steps run in this order on the Swing thread: the refresh uses the gem URLs just
    // stored, and findGem searches the refreshed list before hello 1.0.0 is attached.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ((ProjectJdkImpl)sdk).setSdkAdditionalData(new RubySdkAdditionalData(new ArrayList<String>(GemUtil.buildGemUrlsForSDK(sdk))));
        GemManager.getInstance().refresh(sdk);
        GemUtil.addGems(project.getModule(), Collections.singleton(GemSearchUtil.findGem(sdk, "hello", "1.0.0")));
      }
    });
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    return project;
  }

  /**
   * The data context answers the project and its module; after the action returns on the Swing
   * thread, the pending work it queued is awaited.
   */
  private static void perform(final AnAction action, final ProjectImpl project) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        action.actionPerformed(new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            return PlatformDataKeys.PROJECT.getName().equals(dataId) ? project : LangDataKeys.MODULE.getName().equals(dataId) ? project.getModule() : null;
          }
        }, new Presentation()));
      }
    });
    Main.waitForPendingWork();
  }

  /**
   * A depth-first walk that collects every descendant of the given type, parents before their
   * children, leaving out the container itself; a match that is also a container is searched too.
   */
  private static <T extends Component> List<T> find(Container container, Class<T> aClass) {
    final List<T> result = new ArrayList<T>();
    for (Component component : container.getComponents()) {
      if (aClass.isInstance(component)) {
        result.add(aClass.cast(component));
      }
      if (component instanceof Container) {
        result.addAll(find((Container)component, aClass));
      }
    }
    return result;
  }

  /**
   * Clicks the first button whose text, with & markers removed, equals text, so "&Detach" matches
   * "Detach"; fails the test if no button does.
   */
  private static void click(Container container, String text) {
    for (AbstractButton button : find(container, AbstractButton.class)) {
      if (text.equals(button.getText().replace("&", ""))) {
        button.doClick();
        return;
      }
    }
    fail("no button " + text);
  }

  // the boxes of the list in the dialog: their texts, "+" before those checked
  private static List<String> boxes(DialogWrapper dialog) {
    final List<String> result = new ArrayList<String>();
    // Reads only the first CheckBoxList in the dialog and casts each element to JCheckBox.
    final CheckBoxList list = find(dialog.getContentPane(), CheckBoxList.class).get(0);
    for (int i = 0; i < list.getModel().getSize(); i++) {
      final JCheckBox box = (JCheckBox)list.getModel().getElementAt(i);
      result.add((box.isSelected() ? "+" : "") + box.getText());
    }
    return result;
  }

  private static String moduleFile() throws Exception {
    // The module file sits in .idea under the folder's own name with .iml appended.
    return new String(Files.readAllBytes(new File(dir, ".idea/" + dir.getName() + ".iml").toPath()), "UTF-8");
  }

  @Test
  public void settingsPageEditsDetachesAndInstalls() throws Exception {
    // every hello 2.0.0 (the quick install test may have put one into the user's gems), asking nothing
    run(temp.getRoot(), "gem", "uninstall", "hello", "-v", "2.0.0", "-a", "-x", "-I");
    final ProjectImpl project = open();
    final List<String> seen = new ArrayList<String>();
    DialogWrapper.setTestHandler(new Function<DialogWrapper, Integer>() {
      public Integer fun(DialogWrapper dialog) {
        // Edit and add dialogs list versions as check boxes; checking the first box and confirming
        // picks hello 2.0.0 in the add dialog and adds 2.0.0 next to the checked 1.0.0 in the edit
        // dialog.
        if (dialog instanceof EditGemDialog || dialog instanceof AddGemDialog) {
          seen.add(boxes(dialog).toString());
          ((JCheckBox)find(dialog.getContentPane(), CheckBoxList.class).get(0).getModel().getElementAt(0)).setSelected(true);
          return DialogWrapper.OK_EXIT_CODE;
        }
        final JTable table = find(dialog.getContentPane(), JTable.class).get(0);
        // The first table row gives the gem name and its attached versions, recorded as, for
        // example, "hello [1.0.0]".
        seen.add(table.getValueAt(0, 0) + " " + table.getValueAt(0, 1));
        // seen has one entry only on the first settings dialog; nested dialogs add their own
        // entries before the next page opens.
        if (seen.size() == 1) {
          // installed from the gem source; the page is left without applying
          click(dialog.getContentPane(), "Install...");
          return DialogWrapper.CANCEL_EXIT_CODE;
        }
        table.setRowSelectionInterval(0, 0);
        // Three entries means the second opening of the page, which edits; five means the opening
        // after the reopen, which detaches.
        click(dialog.getContentPane(), seen.size() == 3 ? "Edit..." : "Detach");
        return DialogWrapper.OK_EXIT_CODE;
      }
    });
    perform(new ShowSettingsAction(), project);
    assertEquals("[hello [1.0.0], [hello 2.0.0]]", seen.toString());
    // Install... put hello 2.0.0 into the SDK even though the page was cancelled.
    assertNotNull(GemSearchUtil.findGem(RubySdkType.findRubySdkForModule(project.getModule()), "hello", "2.0.0"));
    perform(new ShowSettingsAction(), project);
    // The second opening records row 0 still at 1.0.0, then the edit dialog, where 1.0.0 is
    // checked and 2.0.0 is not.
    assertEquals("[hello [1.0.0], [2.0.0, +1.0.0]]", seen.subList(2, 4).toString());
    Main.closeProject(project);
    // Closing saves the module file, which then names hello-2.0.0.
    assertTrue(moduleFile().contains("hello-2.0.0"));

    // detached, after which nothing is selected
    final ProjectImpl reopened = Main.openProject(dir);
    perform(new ShowSettingsAction(), reopened);
    // Reopened from the saved module file, the row lists both attached versions, 2.0.0 first.
    assertEquals("hello [2.0.0, 1.0.0]", seen.get(4));
    Main.closeProject(reopened);
    // Once Detach is applied, no hello version is left in the module file.
    assertFalse(moduleFile().contains("hello-"));
    DialogWrapper.setTestHandler(null);
  }

  // attaching a gem with its dependencies, then a newer version without them, drops the requirement of the dependency
  @Test
  public void attachingANewerVersionDropsTheOldOnesDependency() throws Exception {
    final File gems = temp.newFolder("parent");
    // Each entry splits into a name, a version and an optional gemspec line; "child 1.0.0 " splits
    // into child, 1.0.0 and an empty third part, so three parts always exist.
    for (String gem : new String[]{"child 1.0.0 ", "parent 1.0.0 s.add_dependency 'child'", "parent 2.0.0 "}) {
      final String[] parts = gem.split(" ", 3);
      // p.gemspec is rewritten for each gem, and each gem is built and installed before the next,
      // so child is installed ahead of parent 1.0.0, which depends on it.
      write(new File(gems, "p.gemspec"), "Gem::Specification.new do |s|\n  s.name = '" + parts[0] + "'\n  s.version = '" + parts[1] +
                                         "'\n  s.summary = 'P'\n  s.authors = ['Tester']\n  " + parts[2] + "\nend\n");
      run(gems, "gem", "build", "p.gemspec");
      run(gems, "gem", "install", "--local", "--user-install", parts[0] + "-" + parts[1] + ".gem");
    }
    final ProjectImpl project = open();
    // A queue of the gems the add dialogs should pick, used from the front.
    final List<String> attach = new ArrayList<String>(Arrays.asList("parent 1.0.0", "parent 2.0.0"));
    DialogWrapper.setTestHandler(new Function<DialogWrapper, Integer>() {
      public Integer fun(DialogWrapper dialog) {
        // Checks only the box whose text equals the head of the queue, then removes the head, so
        // the first add dialog picks parent 1.0.0 and the second picks parent 2.0.0.
        if (dialog instanceof AddGemDialog) {
          for (Object box : ((javax.swing.DefaultListModel)find(dialog.getContentPane(), CheckBoxList.class).get(0).getModel()).toArray()) {
            ((JCheckBox)box).setSelected(attach.get(0).equals(((JCheckBox)box).getText()));
          }
          attach.remove(0);
        } else {
          // Any other dialog is the settings page; each click opens an add dialog, which the
          // branch above handles.
          click(dialog.getContentPane(), "Attach...");
          click(dialog.getContentPane(), "Attach...");
        }
        return DialogWrapper.OK_EXIT_CODE;
      }
    });
    perform(new ShowSettingsAction(), project);
    DialogWrapper.setTestHandler(null);
    final List<String> left = new ArrayList<String>();
    for (GemRequirement requirement : GemRequirementsHolder.getInstance(project.getModule()).getManualRequirements()) {
      left.add(requirement.getDescription());
    }
    // Only parent (2.0.0) is left among the manual requirements; neither parent 1.0.0 nor child
    // remains.
    assertEquals("[parent (2.0.0)]", left.toString());
    Main.closeProject(project);
  }

  // unchecking a version while another meets what depends on it asks nothing; detaching a gem with the gems that only
  // it needs keeps those that a gem staying attached needs
  @Test
  public void detachingTakesTheDependenciesNoOtherGemNeeds() throws Exception {
    final File gems = temp.newFolder("vbar");
    final List<String[]> attach = new ArrayList<String[]>();
    // vbar-tool needs vbar-widget >= 0.2 and vbar-base, and vbar-app needs vbar-base alone;
    // vbar-widget comes in two versions.
    for (String gem : new String[]{"vbar-widget 0.2.0 ", "vbar-widget 0.3.0 ", "vbar-base 1.0.0 ",
                                   "vbar-tool 1.0.0 s.add_dependency 'vbar-widget', '>= 0.2'; s.add_dependency 'vbar-base'",
                                   "vbar-app 1.0.0 s.add_dependency 'vbar-base'"}) {
      final String[] parts = gem.split(" ", 3);
      write(new File(gems, "v.gemspec"), "Gem::Specification.new do |s|\n  s.name = '" + parts[0] + "'\n  s.version = '" + parts[1] +
                                         "'\n  s.summary = 'V'\n  s.authors = ['Tester']\n  " + parts[2] + "\nend\n");
      run(gems, "gem", "build", "v.gemspec");
      run(gems, "gem", "install", "--local", "--user-install", parts[0] + "-" + parts[1] + ".gem");
      // Every parsed entry is kept, so that all five can be attached together below.
      attach.add(parts);
    }
    final ProjectImpl project = open();
    // All five installed gems, both vbar-widget versions included, are attached in one addGems
    // call on the Swing thread.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        final List<GemInfo> infos = new ArrayList<GemInfo>();
        for (String[] gem : attach) {
          infos.add(GemSearchUtil.findGem(RubySdkType.findRubySdkForModule(project.getModule()), gem[0], gem[1]));
        }
        GemUtil.addGems(project.getModule(), infos);
      }
    });
    final List<String> seen = new ArrayList<String>();
    // a question whether to keep the gems that depend on those detached is answered "no", which stops the edit
    final int answer = Messages.setTestAnswer(Messages.NO);
    DialogWrapper.setTestHandler(new Function<DialogWrapper, Integer>() {
      public Integer fun(DialogWrapper dialog) {
        if (dialog instanceof EditGemDialog) {
          ((JCheckBox)find(dialog.getContentPane(), CheckBoxList.class).get(0).getModel().getElementAt(0)).setSelected(false);
          seen.add(boxes(dialog).toString());
          return DialogWrapper.OK_EXIT_CODE;
        }
        final JTable table = find(dialog.getContentPane(), JTable.class).get(0);
        // vbar-widget is selected and edited first, then vbar-tool is selected and detached; after
        // each step every row is recorded as a name followed by its versions.
        for (String gem : new String[]{"vbar-widget", "vbar-tool"}) {
          for (int row = 0; row < table.getRowCount(); row++) {
            // The scan carries on after a match, so the last row with that name stays selected.
            if (gem.equals(table.getValueAt(row, 0))) {
              table.setRowSelectionInterval(row, row);
            }
          }
          if (gem.equals("vbar-tool")) {
            // "yes" to detaching the gems that only vbar-tool needs too
            Messages.setTestAnswer(Messages.YES);
          }
          click(dialog.getContentPane(), gem.equals("vbar-tool") ? "Detach" : "Edit...");
          for (int row = 0; row < table.getRowCount(); row++) {
            seen.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 1));
          }
        }
        return DialogWrapper.OK_EXIT_CODE;
      }
    });
    perform(new ShowSettingsAction(), project);
    DialogWrapper.setTestHandler(null);
    Messages.setTestAnswer(answer);
    // After the edit, vbar-widget keeps only 0.2.0; detaching vbar-tool also takes vbar-widget,
    // which nothing else needs, and keeps vbar-base, which vbar-app still needs.
    assertEquals("[[0.3.0, +0.2.0], hello [1.0.0], vbar-app [1.0.0], vbar-base [1.0.0], vbar-tool [1.0.0], vbar-widget [0.2.0], " +
                 "hello [1.0.0], vbar-app [1.0.0], vbar-base [1.0.0]]", seen.toString());
    Main.closeProject(project);
    assertFalse(moduleFile().contains("vbar-widget"));
  }

  @Test
  public void unsatisfiedRequirementIsOfferedToAttachOrInstall() throws Exception {
    final ProjectImpl project = open();
    // A requirement for hello 3.0.0, a version neither installed nor in the local source, is set
    // on the module's holder before the page opens.
    final GemRequirement missing = GemRequirement.asRequirement(GemDependency.create("hello", "3.0.0"));
    GemRequirementsHolder.getInstance(project.getModule()).updateRequirements(Collections.singleton(missing), null, null, false);
    final List<String> seen = new ArrayList<String>();
    DialogWrapper.setTestHandler(new Function<DialogWrapper, Integer>() {
      public Integer fun(DialogWrapper dialog) {
        // The viewer's boxes are recorded, and the viewer is cancelled.
        if (dialog instanceof GemRequirementsViewer) {
          seen.add(boxes(dialog).toString());
          return DialogWrapper.CANCEL_EXIT_CODE;
        }
        // Any other dialog is the settings page; whether its first text pane or that pane's parent
        // shows is only recorded, then the button opens the viewer above.
        seen.add(String.valueOf(find(dialog.getContentPane(), javax.swing.JTextPane.class).get(0).isShowing() ||
                                find(dialog.getContentPane(), javax.swing.JTextPane.class).get(0).getParent().isVisible()));
        click(dialog.getContentPane(), "Attach or install...");
        return DialogWrapper.CANCEL_EXIT_CODE;
      }
    });
    perform(new ShowSettingsAction(), project);
    DialogWrapper.setTestHandler(null);
    // Two entries means the page opened exactly one viewer.
    assertEquals(2, seen.size());
    // The viewer lists the unmet requirement with its box already checked.
    assertEquals("[+hello (3.0.0)]", seen.get(1));

    // equal requirements stay one box
    final GemRequirementsViewer viewer = new GemRequirementsViewer(project.getModule(), Arrays.asList(
      missing, GemRequirement.asRequirement(GemDependency.create("hello", "3.0.0"))));
    // Two requirements built separately leave one box, so the selection equals the set holding
    // only missing.
    assertEquals(Collections.singleton(missing), viewer.getSelectedRequirements());
    Main.closeProject(project);
  }

  @Test
  public void quickInstallTakesTheNewestVersion() throws Exception {
    final ProjectImpl project = open();
    // The input dialog's answer is set before the action runs; afterwards the module has hello
    // 2.0.0, the newest in the source, rather than the installed 1.0.0.
    Messages.setTestInputAnswer("hello");
    perform(new QuickInstallGemAction(), project);
    assertNotNull(GemSearchUtil.findGem(project.getModule(), "hello", "2.0.0"));

    final List<String> shown = new ArrayList<String>();
    // Records the message of each log record published to the Messages logger, which is how the
    // shown error is read here.
    final Handler handler = new Handler() {
      public void publish(LogRecord record) {
        shown.add(record.getMessage());
      }

      public void flush() {
      }

      public void close() {
      }
    };
    Logger.getLogger("#com.intellij.openapi.ui.Messages").addHandler(handler);
    Messages.setTestInputAnswer("nosuchgem");
    perform(new QuickInstallGemAction(), project);
    // An unknown name produces a single message, titled Install Gem, saying the sources have no
    // such gem.
    assertEquals("[Install Gem: The gem sources have no gem 'nosuchgem']", shown.toString());
    Main.closeProject(project);
  }
}
