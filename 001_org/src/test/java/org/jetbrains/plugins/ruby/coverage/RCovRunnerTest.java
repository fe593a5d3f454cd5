package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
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

import static org.junit.Assert.assertEquals;

// Job R11: rcov data of calc.rb, made by the rcov stand-in, loaded and shown by the host's ShowCoverageData action.
public class RCovRunnerTest {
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
    new File(dir, "coverage").mkdir();
    final Process rcov = new ProcessBuilder("ruby", new File("../stubs/gems/bin/rcov").getAbsolutePath(), "-o", "coverage/calc.rcov", "calc.rb")
      .directory(dir).inheritIO().start();
    assertEquals(0, rcov.waitFor());
    project = Main.openProject(dir);
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
  }

  static DataContext context(String path) {
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put(PlatformDataKeys.PROJECT.getName(), project);
    data.put(LangDataKeys.MODULE.getName(), project.getModule());
    data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), LocalFileSystem.getInstance().refreshAndFindFileByPath(path));
    return new DataContext() {
      public Object getData(String dataId) {
        return data.get(dataId);
      }
    };
  }

  private static String show(String path) {
    final PrintStream out = System.out;
    final ByteArrayOutputStream shown = new ByteArrayOutputStream();
    System.setOut(new PrintStream(shown, true));
    try {
      ActionManager.getInstance().getAction("ShowCoverageData").actionPerformed(new AnActionEvent(context(path), new Presentation()));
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
                 show(new File(dir, "coverage/calc.rcov").getPath()));
  }

  @Test
  public void unreadableDataLoadsNothing() throws Exception {
    final File broken = new File(dir, "coverage/broken.rcov");
    Files.write(broken.toPath(), (new File(dir, "calc.rb").getPath() + "\n9\nCOVERED 1\n").getBytes("UTF-8"));
    assertEquals("", show(broken.getPath()));
  }
}
