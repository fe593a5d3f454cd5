package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.EmptyRunnable;
import host.Main;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;

import static org.junit.Assert.*;

// The debugger gems and JRuby's rcov gem that the build ships in rb/gems, installed from there.
public class BundledGemsTest {
  private static final String[] GEMS = {"ruby-debug-ide", "ruby-debug-base19x", "linecache19", "rcov"};
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Module module;
  private static Sdk sdk;

  @BeforeClass
  public static void openProject() throws Exception {
    // messages are logged, not shown in a window that waits for a user
    System.setProperty("java.awt.headless", "true");
    // none of the gems from an earlier run
    new ProcessBuilder("gem", "uninstall", "-a", "-x", "-I", GEMS[0], GEMS[1], GEMS[2], GEMS[3]).inheritIO().redirectInput(new File("/dev/null")).start().waitFor();
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    module = Main.openProject(temp.newFolder("app")).getModule();
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    sdk = RubySdkType.findRubySdkForModule(module);
  }

  private static void run(File dir, String... command) throws Exception {
    assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().redirectInput(new File("/dev/null")).start().waitFor());
  }

  @Test
  public void bundledGemsAreInstalled() throws Exception {
    // linecache19 is asked for by name, as a gem the user has
    run(new File("../stubs/gems"), "gem", "build", "linecache19.gemspec", "--output", new File(temp.getRoot(), "linecache19.gem").getPath());
    run(temp.getRoot(), "gem", "install", "--local", "--user-install", "linecache19.gem");
    GemManager.getInstance().refresh(sdk);

    assertEquals("0.4.17", GemInstallUtil.getOrInstallDebugIdeGem(module, sdk, "ruby-debug-ide"));
    assertNotNull(GemSearchUtil.findGem(sdk, "ruby-debug-base19x"));
    assertTrue(GemInstallUtil.installBundledRCov(sdk, module));
    assertEquals("1.0.0", GemSearchUtil.findGem(sdk, "rcov").getVersion());
  }
}
