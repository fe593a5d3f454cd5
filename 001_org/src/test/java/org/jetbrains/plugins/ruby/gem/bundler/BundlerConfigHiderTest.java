/*
 * Opens a folder that holds a .bundle folder as a project and checks the module's single content
 * entry. With Ruby support, .bundle is excluded, the exclusion is written to the module file when
 * the project closes, and it is not added a second time when the project reopens. With an unusable
 * Ruby interpreter, nothing is excluded. The rule gives every test a fresh temporary folder.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import host.Main;
import host.ModuleImpl;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

// The start opens a folder as a Ruby project, and the first module component hides .bundle.
public class BundlerConfigHiderTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private File projectDir;

  @Before
  public void setUp() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    projectDir = temp.newFolder("app");
    // The folder to be hidden must exist before the project opens.
    new File(projectDir, ".bundle").mkdir();
  }

  @After
  public void tearDown() {
    // The interpreter property is cleared so that a test pointing it at a missing Ruby does not
    // affect the next test.
    System.clearProperty(ModuleImpl.RUBY_INTERPRETER_PROPERTY);
  }

  private static List<String> excludes(Module module) {
    final ContentEntry[] entries = ModuleRootManager.getInstance(module).getContentEntries();
    // The project folder is the only content root.
    assertEquals(1, entries.length);
    return entries[0].getExcludeFolderUrls();
  }

  @Test
  public void startExcludesBundleFolderAndSavesIt() throws Exception {
    final ProjectImpl project = Main.openProject(projectDir);
    final String bundleUrl = "file://" + new File(projectDir, ".bundle").getPath();
    assertEquals(Collections.singletonList(bundleUrl), excludes(project.getModule()));
    Main.closeProject(project);

    // The exclusion is read from the module file written when the project closed; that file is
    // named after the project folder, app.
    final String moduleFile = new String(Files.readAllBytes(new File(projectDir, ".idea/app.iml").toPath()), "UTF-8");
    assertTrue(moduleFile, moduleFile.contains("<excludeFolder url=\"" + bundleUrl + "\""));
    // read back at the next start, and not excluded twice
    final ProjectImpl reopened = Main.openProject(projectDir);
    assertEquals(Collections.singletonList(bundleUrl), excludes(reopened.getModule()));
    Main.closeProject(reopened);
  }

  @Test
  public void moduleWithoutRubySupportKeepsBundleFolder() throws Exception {
    // Points the interpreter at a path with no Ruby, so the module gets no Ruby support.
    System.setProperty(ModuleImpl.RUBY_INTERPRETER_PROPERTY, new File(temp.getRoot(), "no/ruby").getPath());
    final ProjectImpl project = Main.openProject(projectDir);
    assertEquals(Collections.<String>emptyList(), excludes(project.getModule()));
    Main.closeProject(project);
  }
}
