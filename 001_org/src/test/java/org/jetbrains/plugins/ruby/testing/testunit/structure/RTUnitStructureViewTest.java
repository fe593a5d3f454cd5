/*
 * Checks the text of the file structure popup for an ActiveSupport test file, with and without the
 * activesupport gem attached to the module. openProject writes one file mixing setup and teardown
 * blocks, two test closures and an old-style def test method, then opens its folder once for the
 * class. structure runs the "FileStructurePopup" action on the event thread while System.out is
 * redirected to a buffer, and returns what was printed. The tests compare that text as a tree
 * indented two spaces per level. The gem is attached only inside the first test and removed in
 * finally, so the second test sees the module without it.
 */
package org.jetbrains.plugins.ruby.testing.testunit.structure;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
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
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest.attachSdkGem;
import static org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest.write;

// The Test::Unit structure view of an ActiveSupport test file, and the plain Ruby view without activesupport.
public class RTUnitStructureViewTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Module module;
  private static File testFile;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File app = temp.newFolder("app");
    testFile = new File(app, "test/user_test.rb");
    write(testFile, "require 'test_helper'\n\nclass UserTest < ActiveSupport::TestCase\n  setup do\n    @user = 1\n  end\n\n" +
                    "  test \"the truth\" do\n    assert true\n  end\n\n  test \"name is required\" do\n    assert_nil nil\n  end\n\n" +
                    "  def test_old_style\n  end\n\n  teardown { @user = nil }\nend\n");
    module = Main.openProject(app).getModule();
    // the SDK is registered on the event thread
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
  }

  /**
   * System.out is swapped only for this call and restored in finally, so a failing action does not
   * leave later output going into the buffer; the auto-flushing stream makes everything printed
   * appear in the buffer.
   */
  private static String structure() throws Exception {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final PrintStream stdout = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          // The context supplies only the project and the file's virtual file; every other key is
          // null.
          ActionManager.getInstance().getAction("FileStructurePopup").actionPerformed(new AnActionEvent(new DataContext() {
            public Object getData(String dataId) {
              return PlatformDataKeys.PROJECT.getName().equals(dataId) ? module.getProject()
                     : PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? LocalFileSystem.getInstance().findFileByIoFile(testFile) : null;
            }
          }, new Presentation()));
        }
      });
    }
    finally {
      System.setOut(stdout);
    }
    return out.toString();
  }

  @Test
  public void testClosuresWithActiveSupport() throws Exception {
    final GemInfo activeSupport = attachSdkGem(module, "activesupport");
    try {
      // With activesupport the class lists, in source order, the setup block, both test closures
      // by their literal text, the def method and the teardown block.
      assertEquals("user_test.rb\n  UserTest\n    setup\n    test \"the truth\"\n    test \"name is required\"\n    test_old_style\n    teardown\n",
                   structure());
    }
    finally {
      GemUtil.removeGems(module, Collections.singleton(activeSupport));
    }
  }

  @Test
  public void plainRubyViewWithoutActiveSupport() throws Exception {
    // Without the gem only the def method appears under the class.
    assertEquals("user_test.rb\n  UserTest\n    test_old_style\n", structure());
  }
}
