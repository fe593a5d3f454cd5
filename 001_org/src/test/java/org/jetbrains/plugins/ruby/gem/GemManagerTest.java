/*
 * Checks the GemManager singleton against the Ruby SDK that opening a project sets up. It checks
 * that the SDK is registered with one gems root per gempath entry, that its gems survive an
 * application exit and restart through gemmanager.xml in the config folder, and that removing
 * another SDK does not drop libraries of gems left for a later flush. Each test opens a project in
 * a fresh temporary folder and ends by exiting the application.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.util.EmptyRunnable;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

// The gem registry of the project's Ruby SDK, kept in gemmanager.xml.
public class GemManagerTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  @Test
  public void installedGemsOfTheSdkAreRegisteredAndSaved() throws Exception {
    final File config = temp.newFolder("config");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, config.getPath());
    final ProjectImpl project = Main.openProject(temp.newFolder("app"));
    // the SDK is registered on the event thread
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    final Sdk sdk = RubySdkType.findRubySdkForModule(project.getModule());
    final GemManager manager = GemManager.getInstance();
    assertTrue(manager.isRegistered(sdk));

    final List<String> roots = new ArrayList<String>();
    for (String path : GemRunner.environment(null, sdk, "gempath").split(File.pathSeparator)) {
      roots.add("file://" + path + "/gems");
    }
    assertEquals(roots, new ArrayList<String>(manager.getGemRootUrlsForSDK(sdk)));
    final GemInfo rake = GemSearchUtil.findGem(sdk, "rake");
    assertNotNull(rake);
    assertTrue(manager.getAllGems(sdk).contains(rake));

    Main.closeProject(project);
    ApplicationImpl.getInstance().exit();
    // gemmanager.xml is read only after the exit, and must then name the rake gem's URL.
    assertTrue(new String(Files.readAllBytes(new File(config, "gemmanager.xml").toPath()), "UTF-8").contains(rake.getUrl()));

    // the next start reads the registry back before any SDK event
    ApplicationImpl.start();
    // A new Sdk object with the same name, type, home and version takes the old one's place; the
    // registry must match it on those values rather than on object identity.
    final Sdk sameSdk = new ProjectJdkImpl(sdk.getName(), sdk.getSdkType(), sdk.getHomePath(), sdk.getVersionString());
    assertEquals(roots, new ArrayList<String>(GemManager.getInstance().getGemRootUrlsForSDK(sameSdk)));
    assertTrue(GemManager.getInstance().getAllGems(sameSdk).contains(rake));
  }

  @Test
  public void gemsAddedForALaterFlushKeepTheirLibrariesWhenAnotherSdkIsRemoved() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final ProjectImpl project = Main.openProject(temp.newFolder("app"));
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    final Sdk sdk = RubySdkType.findRubySdkForModule(project.getModule());
    final File home = temp.newFolder("home");
    new File(home, "gems/foo-1.0/lib").mkdirs();
    new File(home, "specifications").mkdirs();
    Files.write(new File(home, "specifications/foo-1.0.gemspec").toPath(),
                "Gem::Specification.new do |s|\n  s.name = 'foo'\n  s.version = '1.0'\nend\n".getBytes("UTF-8"));
    // other differs from sdk only by its name.
    final Sdk other = new ProjectJdkImpl("other", sdk.getSdkType(), sdk.getHomePath(), sdk.getVersionString());
    final GemManager manager = GemManager.getInstance();
    // The third argument differs between the calls: true for other, and false for sdk, whose foo
    // gem is left for flushLibrariesIfNeeded to turn into a library.
    manager.addGemsForSdk(other, Collections.singleton("file://" + temp.newFolder("otherGems").getPath()), true);
    manager.addGemsForSdk(sdk, Collections.singleton("file://" + home.getPath() + "/gems"), false);
    ProjectJdkTable.getInstance().removeJdk(other);
    // Lets the removal event reach GemManager before the flush.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());

    try {
      manager.flushLibrariesIfNeeded();
      // foo must be found and still have a library in the global library table after the flush.
      assertNotNull(GemSearchUtil.findGem(sdk, "foo").getLibrary(GemModificationUtil.getLibraryTableModifiableModel()));
    }
    finally {
      Main.closeProject(project);
      ApplicationImpl.getInstance().exit();
    }
  }
}
