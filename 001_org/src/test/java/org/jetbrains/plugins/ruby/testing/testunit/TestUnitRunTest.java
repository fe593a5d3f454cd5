/*
 * Checks that the IDE's context run action on a Ruby project's test folder starts Test::Unit and
 * fills the SM runner's test tree and console. openProject writes one test file with a passing and
 * a failing test into a temporary app folder and opens it once for the whole class. runFolder
 * drives the "RunContextConfiguration" action on the event thread with a hand-built data context
 * naming the project, the module and that folder. The static module and testDir are shared by both
 * tests, so the gem that folderRunShowsTheTestTree attaches is removed in its finally block;
 * otherwise noRunWithoutTestUnit could see it and find the action enabled.
 */
package org.jetbrains.plugins.ruby.testing.testunit;

import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleView;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.vfs.LocalFileSystem;
import host.ApplicationImpl;
import host.Main;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.util.Collections;

import static org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest.*;
import static org.junit.Assert.*;

// All tests in a folder run from the folder, shown in the test tree.
public class TestUnitRunTest {
  /**
   * As a class rule the folder exists before openProject runs and is deleted after the last test,
   * together with the config folder and the project placed in it.
   */
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Module module;
  private static File testDir;

  @BeforeClass
  public static void openProject() throws Exception {
    // Both properties are set before Main.openProject so they are already in place when the
    // project opens; the config path points into the temporary folder.
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File app = temp.newFolder("app");
    testDir = new File(app, "test");
    write(new File(testDir, "calc_test.rb"), "require 'test/unit'\n\nclass CalcTest < Test::Unit::TestCase\n  def test_add\n" +
                                             "    assert_equal 4, 2+2\n  end\n\n  def test_fails\n    assert_equal 5, 2+2\n  end\nend\n");
    module = Main.openProject(app).getModule();
    // Waiting on an empty runnable returns only after the events queued on the event thread before
    // it have run.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
  }

  // runs the host's "Run" on the test folder; false when it is not enabled there
  private static boolean runFolder() throws Exception {
    // A one-element array lets the anonymous Runnable hand its result back to the calling thread
    // after invokeAndWait returns.
    final boolean[] enabled = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        final AnAction action = ActionManager.getInstance().getAction("RunContextConfiguration");
        // The context answers only the project, module and virtual file keys and gives null for
        // every other key, so the action sees the test folder as its target.
        final AnActionEvent event = new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            return PlatformDataKeys.PROJECT.getName().equals(dataId) ? module.getProject()
                   : LangDataKeys.MODULE.getName().equals(dataId) ? module
                   : PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? LocalFileSystem.getInstance().findFileByIoFile(testDir) : null;
          }
        }, new Presentation());
        // update decides enablement first, and actionPerformed runs only when it is enabled; the
        // returned flag is what noRunWithoutTestUnit checks.
        action.update(event);
        enabled[0] = event.getPresentation().isEnabled();
        if (enabled[0]) {
          action.actionPerformed(event);
        }
      }
    });
    return enabled[0];
  }

  @Test
  public void folderRunShowsTheTestTree() throws Exception {
    final GemInfo testUnit = attachSdkGem(module, "test-unit");
    try {
      assertTrue(runFolder());
      // The cast fails the test if the run's console is not an SM runner view.
      final SMTRunnerConsoleView view = (SMTRunnerConsoleView)finishedConsole(lastRun(module.getProject()));
      // The name ends in "test" because the run targets the folder named test.
      assertEquals("All tests in test", lastRun(module.getProject()).getDisplayName());
      // The first child of the root is the CalcTest suite; its children follow file order, so
      // index 0 is test_add and index 1 is test_fails.
      final SMTestProxy suite = view.getTestsRootNode().getChildren().get(0);
      assertEquals("CalcTest", suite.getName());
      assertEquals("test_add", suite.getChildren().get(0).getName());
      assertEquals(SMTestProxy.State.PASSED, suite.getChildren().get(0).getState());
      final SMTestProxy failed = suite.getChildren().get(1);
      assertEquals(SMTestProxy.State.FAILED, failed.getState());
      // The message doubles as the assertion text so a failure shows it; "<5> expected but was
      // <4>" comes from assert_equal 5, 2+2.
      assertTrue(failed.getErrorMessage(), failed.getErrorMessage().startsWith("<5> expected but was <4>"));
      // One failed child is enough to mark the root FAILED.
      assertEquals(SMTestProxy.State.FAILED, view.getTestsRootNode().getState());

      final ConsoleViewImpl console = view.getConsole();
      // "calc_test.rb:9" is the failing assert's file position; the link's line is zero-based, so
      // it reports 8.
      final int link = console.getText().indexOf("calc_test.rb:9");
      assertTrue(console.getText(), link >= 0);
      final OpenFileHyperlinkInfo info = (OpenFileHyperlinkInfo)console.getHyperlinkAt(link);
      assertEquals("calc_test.rb", info.getVirtualFile().getName());
      assertEquals(8, info.getLine());
    }
    finally {
      GemUtil.removeGems(module, Collections.singleton(testUnit));
    }
  }

  @Test
  public void noRunWithoutTestUnit() throws Exception {
    // No test-unit gem is attached here, so update leaves the action disabled and nothing runs.
    assertFalse(runFolder());
  }
}
