/*
 * Attaches gems of the module's Ruby SDK to the module as libraries and detaches them again. It
 * also repairs library entries that point at missing gem folders and finds scripts that a gem
 * installs. A project is opened once for the class, and all tests share its module and SDK. The
 * two tests that attach gems remove them again, so each test begins with a module that has no
 * libraries.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

// Gem libraries of a module, and gem scripts.
public class GemUtilTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Module module;
  private static Sdk sdk;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    module = Main.openProject(temp.newFolder("app")).getModule();
    // Waits until work queued on the event thread while the project opened has run, and only then
    // looks up the SDK.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    sdk = RubySdkType.findRubySdkForModule(module);
  }

  private static List<String> libraries() {
    final List<String> names = new ArrayList<String>();
    for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
      // Every order entry is cast to a library entry, so any other kind of entry would end the
      // test with a ClassCastException.
      names.add(((LibraryOrderEntry)entry).getLibraryName());
    }
    return names;
  }

  @Test
  public void gemsAreAttachedAndDetached() {
    // The gem is looked up among the gems installed in the SDK, so rake must already be installed
    // there.
    final GemInfo rake = GemSearchUtil.findGem(sdk, "rake");
    GemUtil.addGems(module, Collections.singleton(rake));
    assertEquals(Collections.singletonList(rake.getLibraryName()), libraries());
    // The new entry must resolve to a real library, not an invalid one.
    assertTrue(((LibraryOrderEntry)ModuleRootManager.getInstance(module).getOrderEntries()[0]).isValid());
    // Once attached, the same gem is also found through the module.
    assertEquals(rake, GemSearchUtil.findGem(module, "rake"));
    GemUtil.removeGems(module, Collections.singleton(rake));
    assertEquals(Collections.<String>emptyList(), libraries());
  }

  @Test
  public void invalidGemsAreReplacedOrMarked() {
    final ModifiableRootModel model = GemModificationUtil.getModuleModifiableModel(module);
    // Two library entries in the gem library name form that resolve to nothing: rake exists in the
    // SDK at another version, and nosuchgem does not exist there at all.
    model.addInvalidLibrary("[gem] rake (v0.1, /nowhere/rake-0.1)", "application");
    model.addInvalidLibrary("[gem] nosuchgem (v1.0, /nowhere/nosuchgem-1.0)", "application");
    GemModificationUtil.commitModuleModifiableModel(model);
    GemUtil.updateInvalidGems(module, sdk);
    // rake's entry is replaced by the library of the SDK's rake and keeps its first place.
    // nosuchgem stays in the list, with its path shown as null.
    assertEquals(new ArrayList<String>(java.util.Arrays.asList(GemSearchUtil.findGem(sdk, "rake").getLibraryName(),
                                                                 "[gem] nosuchgem (v1.0, null)")), libraries());
    // Detaches every gem of the module so the other tests start with no libraries.
    GemUtil.removeGems(module, GemManager.getAllGems(module, false));
  }

  @Test
  public void gemScripts() {
    // Finds the script named rake in the rake gem; the returned path must be an existing file
    // ending in /rake.
    final String rake = GemUtil.getGemExecutableRubyScriptPath(module, sdk, "rake", "rake");
    assertTrue(rake, new File(rake).isFile() && rake.endsWith("/rake"));
    assertNull(GemUtil.getGemExecutableRubyScriptPath(module, sdk, "rake", "no-such-script"));
    // Without an SDK, no script path is returned.
    assertNull(GemUtil.getGemExecutableRubyScriptPath(module, null, "rake", "rake"));
  }
}
