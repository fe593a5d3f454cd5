/*
 * Checks, against a real gem install, where a module's gem requirements come from: its Gemfile,
 * gemspecs and Rails environment file, read when the project opens and again after a refreshed
 * edit. It also checks that the requirements are written to the module file on close and that the
 * gem pinned in Gemfile.lock is found for the module. The class setup builds and user-installs
 * hello 1.0.0 with the gem command, starts the application and refreshes each SDK's gem list
 * before any test opens a project. Each test opens its own folder, waits for pending work,
 * compares sorted requirement descriptions and closes the project.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.detector.RubyGemDetector;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.*;

// Gem requirements found in a module's files at start and on edits, kept in the module file,
// and the locked gems attached.
public class GemRequirementsTest {
  /**
   * A class rule, so one folder lasts for every test; the config folder, the hello gem and each
   * project's folder are all made inside it.
   */
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  /**
   * The first test expects hello, missing_gem from the :test group and extra with :require =>
   * false as requirements, but not jonly, which is declared only under platforms :jruby.
   */
  private static final String GEMFILE = "gem \"hello\", \"1.0.0\"\n" +
                                        "group :test do\n  gem \"missing_gem\"\nend\n" +
                                        "platforms :jruby do\n  gem \"jonly\"\nend\n" +
                                        "gem \"extra\", :require => false\n";

  /**
   * Runs the command in dir, sharing this process's streams, and waits for it; the test fails
   * unless the exit code is 0.
   */
  private static void run(File dir, String... command) throws Exception {
    assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
  }

  /**
   * Creates any missing parent folders first, then writes the text as UTF-8, replacing an existing
   * file.
   */
  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  // the local gem hello 1.0.0, installed into the SDK before the project opens
  @BeforeClass
  public static void installHello() throws Exception {
    // Set before ApplicationImpl.start, so the platform's config folder lies inside the temporary
    // root.
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File dir = temp.newFolder("hello");
    write(new File(dir, "lib/hello.rb"), "module Hello; end\n");
    write(new File(dir, "hello.gemspec"), "Gem::Specification.new do |s|\n  s.name = 'hello'\n  s.version = '1.0.0'\n" +
                                          "  s.summary = 'Hello'\n  s.authors = ['Tester']\n  s.files = ['lib/hello.rb']\nend\n");
    // gem build leaves hello-1.0.0.gem in dir; --local installs from that file alone and
    // --user-install puts it in the user's gem folder.
    run(dir, "gem", "build", "hello.gemspec");
    run(dir, "gem", "install", "--local", "--user-install", "hello-1.0.0.gem");
    ApplicationImpl.start();
    for (final Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      // Each refresh runs on the Swing event thread, and invokeAndWait blocks until it ends, so
      // every SDK's gem list is current before the first test.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          GemManager.getInstance().refresh(sdk);
        }
      });
    }
  }

  /**
   * A TreeSet sorts the descriptions and merges duplicates; hello at 1.0.0 reads "hello (1.0.0)",
   * and a gem without a version reads as its bare name.
   */
  private static Set<String> requirements(ProjectImpl project) {
    final Set<String> result = new TreeSet<String>();
    for (GemRequirement requirement : GemRequirementsHolder.getInstance(project.getModule()).getRequirements()) {
      result.add(requirement.getDescription());
    }
    return result;
  }

  @Test
  public void gemfileRequirementsAreKeptWatchedAndTheLockedGemsAttached() throws Exception {
    final File dir = temp.newFolder("app");
    write(new File(dir, "Gemfile"), GEMFILE);
    write(new File(dir, "Gemfile.lock"), "GEM\n  remote: https://rubygems.org/\n  specs:\n    hello (1.0.0)\n\n" +
                                         "PLATFORMS\n  ruby\n\nDEPENDENCIES\n  hello (= 1.0.0)\n");
    final ProjectImpl project = Main.openProject(dir);
    // Requirements are read only after the work queued by opening the project has finished.
    Main.waitForPendingWork();
    assertEquals("[extra, hello (1.0.0), missing_gem]", requirements(project).toString());
    // hello 1.0.0, the version the lock file lists and the class setup installed, is found for the
    // module.
    assertNotNull(GemSearchUtil.findGem(project.getModule(), "hello", "1.0.0"));

    // an edit seen by a refresh is scanned again
    write(new File(dir, "Gemfile"), GEMFILE.replace("  gem \"missing_gem\"\n", ""));
    // The modification time is moved two seconds ahead, so the rewritten Gemfile has a later
    // timestamp than the one already seen, even if both writes fall in the same second.
    new File(dir, "Gemfile").setLastModified(System.currentTimeMillis() + 2000);
    // A synchronous, recursive refresh from the project root, which lets the project see the
    // changed Gemfile.
    project.getBaseDir().refresh(false, true);
    Main.waitForPendingWork();
    assertEquals("[extra, hello (1.0.0)]", requirements(project).toString());

    Main.closeProject(project);
    // Read after closing, since the saved requirements are expected in the module file; it is
    // named after the folder, here app.iml.
    final String moduleFile = new String(Files.readAllBytes(new File(dir, ".idea/app.iml").toPath()), "UTF-8");
    assertTrue(moduleFile, moduleFile.contains("GemRequirementsHolder") && moduleFile.contains("name=\"extra\"") &&
                           moduleFile.contains("name=\"hello\""));
  }

  @Test
  public void gemspecAndRailsEnvironmentRequirements() throws Exception {
    final File dir = temp.newFolder("rails_app");
    write(new File(dir, "foo.gemspec"), "Gem::Specification.new do |s|\n  s.name = \"foo\"\n  s.version = \"0.1\"\n" +
                                        "  s.add_dependency \"hello\", \">= 1.0\"\nend\n");
    write(new File(dir, "config/environment.rb"), "Rails::Initializer.run do |config|\n  config.gem \"rake\"\nend\n");
    final ProjectImpl project = Main.openProject(dir);
    Main.waitForPendingWork();
    // hello comes from the gemspec's add_dependency with its range, and rake from config.gem
    // inside Rails::Initializer.run.
    assertEquals("[hello (>= 1.0), rake]", requirements(project).toString());
    Main.closeProject(project);
  }

  // a Gemfile's gemspec call reads the spec of its quoted :name in its quoted :path; removing the Gemfile's requirements gives them
  @Test
  public void gemspecCallWithNameAndPath() throws Exception {
    final File dir = temp.newFolder("gemspec_call");
    write(new File(dir, "Gemfile"), "gemspec :name => \"foo\", :path => 'sub'\n");
    write(new File(dir, "sub/foo.gemspec"), "Gem::Specification.new do |s|\n  s.name = \"foo\"\n  s.version = \"0.1\"\n" +
                                            "  s.add_dependency \"hello\", \">= 1.0\"\nend\n");
    final ProjectImpl project = Main.openProject(dir);
    Main.waitForPendingWork();
    assertEquals("[hello (>= 1.0)]", requirements(project).toString());
    final PsiFile gemfile = PsiManager.getInstance(project).findFile(project.getBaseDir().findChild("Gemfile"));
    // Removing the Gemfile's requirements gives back exactly one, the hello range reached through
    // the gemspec call.
    assertEquals(1, GemRequirementsHolder.getInstance(project.getModule()).removeRequirements(gemfile, false, null).length);
    Main.closeProject(project);
  }

  // versions beside options, and several versions, are kept
  @Test
  public void versionsAndOptionsOfGemCalls() throws Exception {
    final ProjectImpl project = Main.openProject(temp.newFolder("calls"));
    // The Gemfile text is parsed in memory rather than written to disk, and passed to the detector
    // with a null first argument.
    final RFile file = (RFile)PsiFileFactory.getInstance(project).createFileFromText("Gemfile", RubyFileType.RUBY,
      "gem 'ranged', '>= 1', '< 2'\ngem 'pinned', '~> 1.0', :require => false\n");
    final Set<String> found = new TreeSet<String>();
    GemDependency pinned = null;
    for (GemRequirement requirement : new RubyGemDetector().detect(null, file)) {
      found.add(requirement.getDescription());
      // Keeps the first dependency of the requirement named pinned and leaves the value alone for
      // any other gem.
      pinned = requirement.getName().equals("pinned") ? requirement.getDependencies()[0] : pinned;
    }
    // Two versions of one gem read as "ranged(>= 1,< 2)", with no space before the parenthesis and
    // a comma between the versions.
    assertEquals("[pinned (~> 1.0), ranged(>= 1,< 2)]", found.toString());
    // The :require => false that follows the version reaches the dependency, so doRequire is
    // false.
    assertFalse(pinned.doRequire());
    Main.closeProject(project);
  }
}
