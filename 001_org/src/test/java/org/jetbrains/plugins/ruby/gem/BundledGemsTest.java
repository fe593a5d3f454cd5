package org.jetbrains.plugins.ruby.gem;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.EmptyRunnable;
import host.Main;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubySupportLoader;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import static org.junit.Assert.*;

// Job G8: the debugger gems and JRuby's rcov gem that the plug-in ships in rb/gems, installed from there; stand-in gems
// built from stubs/gems into a bundled-gems folder on the test class path.
public class BundledGemsTest {
  private static final String[] GEMS = {"ruby-debug-ide", "ruby-debug-base19x", "linecache19", "rcov"};
  // the gems' files, with the versions of their gemspecs, as the plug-in's patterns want them
  private static final String[] FILES = {"ruby-debug-ide-0.4.17.gem", "ruby-debug-base19x-0.11.26.gem", "linecache19-0.5.12.gem", "rcov-1.0.0-java.gem"};
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Module module;
  private static Sdk sdk;

  @BeforeClass
  public static void openProject() throws Exception {
    // messages are logged, not shown in a window that waits for a user
    System.setProperty("java.awt.headless", "true");
    // none of the gems from an earlier run
    new ProcessBuilder("gem", "uninstall", "-a", "-x", "-I", GEMS[0], GEMS[1], GEMS[2], GEMS[3]).inheritIO().start().waitFor();
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    module = Main.openProject(temp.newFolder("app")).getModule();
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    sdk = RubySdkType.findRubySdkForModule(module);
  }

  private static void run(File dir, String... command) throws Exception {
    assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
  }

  @Test
  public void bundledGemsAreInstalled() throws Exception {
    // without the bundled gems the code's own messages
    try {
      GemInstallUtil.getOrInstallDebugIdeGem(module, sdk, "ruby-debug-ide");
      fail();
    }
    catch (ExecutionException e) {
      assertEquals(RBundle.message("gems.gem.installing.failed") + ". " + RBundle.message("gems.bundled.debug.not.found"), e.getMessage());
    }
    final List<String> shown = new ArrayList<String>();
    final java.util.logging.Logger messages = java.util.logging.Logger.getLogger("#com.intellij.openapi.ui.Messages");
    final Handler handler = new Handler() {
      public void publish(LogRecord record) {
        shown.add(record.getMessage());
      }
      public void flush() {
      }
      public void close() {
      }
    };
    messages.addHandler(handler);
    assertFalse(GemInstallUtil.installBundledRCov(sdk, module));
    messages.removeHandler(handler);
    assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).endsWith("Bundled RCov gem not found\n"));

    // the folder that the plug-in's scripts are in, else one on the test class path
    final String shipped = RubySupportLoader.getScriptFullPath(RubySupportLoader.class, "rb/gems");
    final File bundled = shipped != null ? new File(shipped)
                                         : new File(new File(BundledGemsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "rb/gems");
    bundled.mkdirs();
    final File sources = new File("../stubs/gems").getAbsoluteFile();
    final List<File> built = new ArrayList<File>();
    try {
      for (int i = 0; i < GEMS.length; i++) {
        built.add(new File(bundled, FILES[i]));
        run(sources, "gem", "build", GEMS[i] + ".gemspec", "--output", built.get(i).getPath());
      }
      // linecache19 is asked for by name, as an installed gem
      run(bundled, "gem", "install", "--local", built.get(2).getPath());
      GemManager.getInstance().refresh(sdk);

      assertEquals("0.4.17", GemInstallUtil.getOrInstallDebugIdeGem(module, sdk, "ruby-debug-ide"));
      assertNotNull(GemSearchUtil.findGem(sdk, "ruby-debug-base19x"));
      assertTrue(GemInstallUtil.installBundledRCov(sdk, module));
      assertEquals("1.0.0", GemSearchUtil.findGem(sdk, "rcov").getVersion());
    }
    finally {
      for (File gem : built) {
        gem.delete();
      }
    }
  }
}
