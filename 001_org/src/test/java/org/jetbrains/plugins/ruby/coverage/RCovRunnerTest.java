/*
 * Produces rcov data for a small calc.rb once per class by running the rcov script under Ruby,
 * opens the app folder as a project, then drives the ShowCoverageData and GenerateCoverageReport
 * actions against that data. run() captures what an action prints to System.out. report() instead
 * listens on the java.util.logging logger named for Messages and takes the first message logged.
 * Tests share the static project and folder, so reportNeedsRubySdk restores the module SDK it
 * removes.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.vfs.LocalFileSystem;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// Rcov data of calc.rb, made by the rcov stand-in (with its folder), loaded and shown by the host's ShowCoverageData
// action, and its HTML report written by the GenerateCoverageReport action.
public class RCovRunnerTest {
  /**
   * A class rule, so the folders and the generated calc.rcov last across all tests.
   */
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  static ProjectImpl project;
  static File dir;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    dir = temp.newFolder("app");
    Files.write(new File(dir, "calc.rb").toPath(), ("# A calculator\ndef add(a, b)\n  a + b\nend\n\ndef sub(a, b)\n  a - b\nend\n" +
                                                    "puts add(1, 2)\n").getBytes("UTF-8"));
    // The script path is resolved against the JVM working directory; the data goes to
    // coverage/calc.rcov under dir.
    final Process rcov = new ProcessBuilder("ruby", new File("../stubs/gems/bin/rcov").getAbsolutePath(), "-o", "coverage/calc.rcov", "calc.rb")
      .directory(dir).inheritIO().start();
    // A nonzero exit of rcov stops the class before any test runs.
    assertEquals(0, rcov.waitFor());
    project = Main.openProject(dir);
    // An empty task on the event thread waits until the work queued while opening the project has
    // run.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
  }

  static DataContext context(String path) {
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put(PlatformDataKeys.PROJECT.getName(), project);
    data.put(LangDataKeys.MODULE.getName(), project.getModule());
    // refreshAndFindFileByPath lets the VFS see files written after startup, such as the .rcov
    // files; for coverage/none.rcov it finds nothing.
    data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), LocalFileSystem.getInstance().refreshAndFindFileByPath(path));
    return new DataContext() {
      public Object getData(String dataId) {
        return data.get(dataId);
      }
    };
  }

  private static String run(String actionId, String path) {
    // System.out is swapped for a buffer during the action and restored in finally, even if the
    // action throws.
    final PrintStream out = System.out;
    final ByteArrayOutputStream shown = new ByteArrayOutputStream();
    System.setOut(new PrintStream(shown, true));
    try {
      ActionManager.getInstance().getAction(actionId).actionPerformed(new AnActionEvent(context(path), new Presentation()));
    }
    finally {
      System.setOut(out);
    }
    return shown.toString();
  }

  @Test
  public void coverageDataIsShown() {
    final String calc = new File(dir, "calc.rb").getPath();
    assertEquals(calc + ":1\n" + calc + ":2 covered, hits 1\n" + calc + ":3 covered, hits 1\n" + calc + ":4\n" + calc + ":5\n" +
                 calc + ":6 covered, hits 1\n" + calc + ":7 not covered, hits 0\n" + calc + ":8\n" + calc + ":9 covered, hits 1\n",
                 run("ShowCoverageData", new File(dir, "coverage/calc.rcov").getPath()));
  }

  @Test
  public void unreadableDataLoadsNothing() throws Exception {
    final File broken = new File(dir, "coverage/broken.rcov");
    // A file that has calc.rb's path, a 9 and one COVERED record is not read as coverage: nothing
    // is printed, not even part of a list.
    Files.write(broken.toPath(), (new File(dir, "calc.rb").getPath() + "\n9\nCOVERED 1\n").getBytes("UTF-8"));
    assertEquals("", run("ShowCoverageData", broken.getPath()));
  }

  @Test
  public void missingDataFileIsReported() {
    run("ShowCoverageData", new File(dir, "coverage/none.rcov").getPath());
    // The error goes through Messages, and getLastTestMessage returns the last text shown.
    assertEquals("The coverage data file is not found", Messages.getLastTestMessage());
  }

  // the message that the report generation shows at its end
  private static String report() throws Exception {
    // A blocking queue passes messages from the logging handler, which may be called on another
    // thread, to the waiting test thread.
    final BlockingQueue<String> shown = new LinkedBlockingQueue<String>();
    final Handler handler = new Handler() {
      public void publish(LogRecord record) {
        shown.add(record.getMessage());
      }
      public void flush() {
      }
      public void close() {
      }
    };
    final java.util.logging.Logger messages = java.util.logging.Logger.getLogger("#com.intellij.openapi.ui.Messages");
    messages.addHandler(handler);
    try {
      run("GenerateCoverageReport", new File(dir, "coverage/calc.rcov").getPath());
      // Waits up to 30 s for the first message; if none arrives, poll gives null and the caller's
      // assertion fails.
      return shown.poll(30, TimeUnit.SECONDS);
    }
    finally {
      // The handler is removed so later tests do not keep collecting into an old queue.
      messages.removeHandler(handler);
    }
  }

  @Test
  public void reportIsWritten() throws Exception {
    // The report is written as index.html directly under dir, not under coverage.
    assertEquals("RCov Report: The coverage report was written to " + dir + "/index.html", report());
    final String index = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8");
    // The calc.rb row reads 9 lines, 5 code lines and 80%: 4 of the 5 code lines were hit (2, 3, 6
    // and 9, but not 7).
    assertTrue(index, index.contains(">" + new File(dir, "calc.rb") + "</a></td><td>9</td><td>5</td><td>80%</td>"));
  }

  @Test
  public void reportNeedsRubySdk() throws Exception {
    final ModifiableRootModel model = ModuleRootManager.getInstance(project.getModule()).getModifiableModel();
    final Sdk sdk = model.getSdk();
    // The SDK is removed through a modifiable model and committed, so the report action sees a
    // module without one.
    model.setSdk(null);
    model.commit();
    try {
      assertEquals("RCov Report: No Ruby SDK is set. Configure it in the settings of module '" + project.getModule().getName() + "'.",
                   report());
    }
    finally {
      // A fresh modifiable model puts the old SDK back, because the other tests of the class share
      // this module.
      final ModifiableRootModel restored = ModuleRootManager.getInstance(project.getModule()).getModifiableModel();
      restored.setSdk(sdk);
      restored.commit();
    }
  }
}
