/*
 * Checks the banner shown above a Gemfile's editor while the module lacks gems that meet its
 * requirements: its text, hiding it, bringing it back, attaching through its link, and installing
 * missing gems with bundler. The class setup builds and user-installs hello 1.0.0 with the gem
 * command. open() opens each project outside unit-test mode, stores the SDK's gem URLs, then turns
 * unit-test mode back on. perform() runs an action on the Swing thread and waits for the work it
 * queued, and panel() searches an editor's component tree for the banner.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.actions.OpenFileAction;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

// The banner above the editors of a module whose gems miss its requirements, its links, and bundler.
public class OutdatedGemsBannerTest {
  /**
   * One temporary folder shared by every test, holding the config folder, the built gems, the gem
   * source and the project folders.
   */
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  /**
   * Standard input comes from /dev/null, so a command that prompts reads end of input instead of
   * waiting; with check false, a non-zero exit is accepted, as when uninstalling a gem that may
   * not be installed.
   */
  private static void run(File dir, boolean check, String... command) throws Exception {
    final int exit = new ProcessBuilder(command).directory(dir).inheritIO().redirectInput(new File("/dev/null")).start().waitFor();
    assertTrue(!check || exit == 0);
  }

  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  /**
   * Writes a one-file gem of the given name at version 1.0.0 in its own folder, builds it and
   * returns the built name-1.0.0.gem file without installing it.
   */
  private static File gem(String name) throws Exception {
    final File dir = temp.newFolder(name);
    write(new File(dir, "lib/" + name + ".rb"), "module Gem1; end\n");
    write(new File(dir, name + ".gemspec"), "Gem::Specification.new do |s|\n  s.name = '" + name + "'\n  s.version = '1.0.0'\n" +
                                            "  s.summary = 'A gem'\n  s.authors = ['Tester']\n  s.files = ['lib/" + name + ".rb']\nend\n");
    run(dir, true, "gem", "build", name + ".gemspec");
    return new File(dir, name + "-1.0.0.gem");
  }

  @BeforeClass
  public static void gems() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    // Only hello is installed here; greet is built later and reaches the module through a local
    // source and bundler.
    run(temp.getRoot(), true, "gem", "install", "--local", "--user-install", gem("hello").getPath());
  }

  // the gem roots are found outside unit-test mode and kept with the SDK; dialogs then answer in unit-test mode
  private static ProjectImpl open(File dir) throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "false");
    final ProjectImpl project = Main.openProject(dir);
    Main.waitForPendingWork();
    final Sdk sdk = RubySdkType.findRubySdkForModule(project.getModule());
    ((ProjectJdkImpl)sdk).setSdkAdditionalData(new RubySdkAdditionalData(new ArrayList<String>(GemUtil.buildGemUrlsForSDK(sdk))));
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    return project;
  }

  /**
   * invokeAndWait blocks until the action returns on the Swing thread; waiting for pending work
   * afterwards lets the assertions see what it queued.
   */
  private static void perform(final AnAction action, final DataContext context) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        action.actionPerformed(new AnActionEvent(context, new Presentation()));
      }
    });
    Main.waitForPendingWork();
  }

  private static Component editor(ProjectImpl project, VirtualFile file) {
    // Takes the first editor open for the file; the file must already be open, or the empty array
    // fails on the index.
    return FileEditorManager.getInstance(project).getEditors(file)[0].getComponent();
  }

  // the banner's text, or null without a banner
  private static String banner(Component component) {
    final OutdatedGemsRequirementsNotifier.OutdatedGemsPanel panel = panel(component);
    // The text is read from the panel's first child, which is taken to be a JLabel.
    return panel != null ? ((JLabel)panel.getComponent(0)).getText() : null;
  }

  /**
   * A breadth-first search in which the list is also the queue: each container's children are
   * appended while the index walks forward, and the first banner panel met is returned, or null if
   * the tree has none.
   */
  private static OutdatedGemsRequirementsNotifier.OutdatedGemsPanel panel(Component component) {
    final List<Component> all = new ArrayList<Component>();
    all.add(component);
    for (int i = 0; i < all.size(); i++) {
      if (all.get(i) instanceof OutdatedGemsRequirementsNotifier.OutdatedGemsPanel) {
        return (OutdatedGemsRequirementsNotifier.OutdatedGemsPanel)all.get(i);
      }
      if (all.get(i) instanceof Container) {
        all.addAll(Arrays.asList(((Container)all.get(i)).getComponents()));
      }
    }
    return null;
  }

  @Test
  public void bannerNamesTheMissingGemsAndItsLinksWork() throws Exception {
    final File dir = temp.newFolder("app");
    write(new File(dir, "Gemfile"), "gem \"hello\", \"1.0.0\"\n");
    final ProjectImpl project = open(dir);
    final VirtualFile gemfile = LocalFileSystem.getInstance().findFileByIoFile(new File(dir, "Gemfile"));
    // The data context answers only the project and the virtual file, which is enough for
    // OpenFileAction to open the Gemfile.
    perform(new OpenFileAction(), new DataContext() {
      public Object getData(String dataId) {
        return PlatformDataKeys.PROJECT.getName().equals(dataId) ? project : PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? gemfile : null;
      }
    });
    // The banner text, also used as the failure message, must name hello (1.0.0); the module does
    // not have hello attached until the Attach link below.
    assertTrue(banner(editor(project, gemfile)), banner(editor(project, gemfile)).contains("hello (1.0.0)"));

    // Hiding removes the banner from this editor.
    panel(editor(project, gemfile)).performAction("GemRequirements.Hide");
    Main.waitForPendingWork();
    assertNull(banner(editor(project, gemfile)));
    // until the next change
    OutdatedGemsRequirementsNotifier.getInstance(project.getModule()).updateEditors();
    Main.waitForPendingWork();
    assertNotNull(banner(editor(project, gemfile)));

    // The Attach link attaches the installed hello 1.0.0, which meets the requirement, so the
    // banner goes away.
    panel(editor(project, gemfile)).performAction("GemRequirements.Attach");
    Main.waitForPendingWork();
    assertNotNull(GemSearchUtil.findGem(project.getModule(), "hello", "1.0.0"));
    assertNull(banner(editor(project, gemfile)));
    Main.closeProject(project);
  }

  @Test
  public void missingGemsAreInstalledWithBundler() throws Exception {
    // Removes any user-installed greet left over from an earlier run, with all versions,
    // executables and no dependency checks; the exit code is not checked, since greet may not be
    // installed.
    run(temp.getRoot(), false, "gem", "uninstall", "-a", "-x", "-I", "--user-install", "greet");
    final File source = temp.newFolder("source");
    new File(source, "gems").mkdirs();
    final File greet = gem("greet");
    // The built gem is copied into source/gems, and generate_index indexes the folder, so its file
    // URI can serve as the Gemfile's source.
    Files.copy(greet.toPath(), new File(source, "gems/" + greet.getName()).toPath());
    run(source, true, "gem", "generate_index", "-d", source.getPath());
    final File dir = temp.newFolder("bundled");
    write(new File(dir, "Gemfile"), "source \"" + source.toURI() + "\"\ngem \"greet\"\n");
    // bundler installs into the user's gems (<path>/ruby/<version>), as a user install does
    run(dir, true, "ruby", "-e", "Dir.mkdir('.bundle'); File.write('.bundle/config', \"---\\nBUNDLE_PATH: #{File.dirname(Gem.user_dir, 2)}\\n\")");
    final ProjectImpl project = open(dir);
    // greet is not installed yet, so the module starts with an unmet requirement.
    assertTrue(GemRequirementsHolder.getInstance(project.getModule()).hasUnsatisfiedRequirements());
    // The Attach action is taken from the action manager, not from a banner, and given the module;
    // it leaves Gemfile.lock listing greet (1.0.0) and the gem found for the module.
    perform(ActionManager.getInstance().getAction("GemRequirements.Attach"), new DataContext() {
      public Object getData(String dataId) {
        return PlatformDataKeys.PROJECT.getName().equals(dataId) ? project : LangDataKeys.MODULE.getName().equals(dataId) ? project.getModule() : null;
      }
    });
    assertTrue(new String(Files.readAllBytes(new File(dir, "Gemfile.lock").toPath()), "UTF-8").contains("greet (1.0.0)"));
    assertNotNull(GemSearchUtil.findGem(project.getModule(), "greet", "1.0.0"));
    assertFalse(GemRequirementsHolder.getInstance(project.getModule()).hasUnsatisfiedRequirements());
    Main.closeProject(project);
  }

}
