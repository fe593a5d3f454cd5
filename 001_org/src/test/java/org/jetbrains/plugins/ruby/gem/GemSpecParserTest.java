/*
 * Checks that a gem specification, written either as Ruby or as YAML, is read into a GemInfo with
 * its name, version, extra details and dependencies. Each test uses the gem helper to build a gem
 * folder and its spec under the shared temporary root, and the helper hands only the folder to
 * GemInfo.create. The class rule's folder and the started application must both exist before any
 * test runs. The Ruby test also asks the parser for the development dependencies, then checks that
 * the gem's saved state and its library name each recreate an equal gem.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import host.ApplicationImpl;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.*;

// Gem specifications, Ruby or YAML, read into GemInfo.
public class GemSpecParserTest {
  /**
   * One temporary root serves the whole class: the config folder and the gems and specifications
   * folders that every test writes into all stay under it until the class finishes.
   */
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  @BeforeClass
  public static void startApplication() throws Exception {
    // The config path is set before the application starts, so the application's settings land in
    // the temporary folder.
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    ApplicationImpl.start();
  }

  // a gem folder gems/NAME with its spec in specifications/NAME.gemspec
  private static GemInfo gem(String folder, String spec) throws Exception {
    final File gemDir = new File(temp.getRoot(), "gems/" + folder);
    // Only the gem folder reaches GemInfo.create, so the spec has to be found from it: a folder
    // named foo-1.2.3 pairs with specifications/foo-1.2.3.gemspec.
    new File(gemDir, "lib").mkdirs();
    new File(temp.getRoot(), "specifications").mkdirs();
    Files.write(new File(temp.getRoot(), "specifications/" + folder + ".gemspec").toPath(), spec.getBytes("UTF-8"));
    // Returns null when the spec cannot make a gem, which the no-version test relies on.
    return GemInfo.create(LocalFileSystem.getInstance().findFileByIoFile(gemDir));
  }

  @Test
  public void rubySpec() throws Exception {
    // The spec mixes several forms a Ruby gemspec may use: frozen strings, single quotes, a %q<>
    // literal, a trailing if modifier, a dependency with one requirement or with an array of them,
    // and rspec declared both as a runtime and as a development dependency.
    final GemInfo gem = gem("foo-1.2.3",
      "Gem::Specification.new do |s|\n" +
      "  s.name = \"foo\".freeze\n" +
      "  s.version = \"1.2.3\"\n" +
      "  s.summary = 'Foo things'\n" +
      "  s.authors = [\"Ann\", \"Bob\".freeze]\n" +
      "  s.email = \"ann@example.org\"\n" +
      "  s.homepage = \"http://example.org/foo\" if s.respond_to? :homepage=\n" +
      "  s.add_dependency \"bar\", \">= 1.0\"\n" +
      "  s.add_runtime_dependency(%q<baz>.freeze, [\"~> 2.1\", \"< 2.5\"])\n" +
      "  s.add_dependency \"rspec\", \"~> 2.0\"\n" +
      "  s.add_development_dependency \"rspec\", \"~> 2.0\"\n" +
      "end\n");
    assertEquals("foo", gem.getName());
    assertEquals("1.2.3", gem.getVersion());
    assertEquals("Foo things", gem.getAdditionalInfo().getSummary());
    // The authors array comes back as one string, joined with a comma and a space.
    assertEquals("Ann, Bob", gem.getAdditionalInfo().getAuthors());
    assertEquals("ann@example.org", gem.getAdditionalInfo().getEmail());
    assertEquals("http://example.org/foo", gem.getAdditionalInfo().getHomepage());
    // a runtime dependency that is also a development one counts as development only
    assertEquals(new HashSet<GemDependency>(Arrays.asList(GemDependency.create("bar", ">= 1.0"), GemDependency.create("baz", "~> 2.1"),
                                                          GemDependency.create("baz", "< 2.5"))),
                 new HashSet<GemDependency>(Arrays.asList(gem.getDependencies())));
    // The parser is asked directly for the gem's data, so the development dependencies, which
    // getDependencies leaves out, can be checked.
    final GemDataContext spec = GemSpecParser.getInstance().getGemSpec(gem.getFile(), GemUtil.getSpecFile(gem.getFile()));
    assertEquals(Collections.singleton(GemDependency.create("rspec", "~> 2.0")), GemsDataKeys.DEVELOPMENT_DEPENDENCIES.getData(spec));

    // the saved state is read back while the spec is unchanged
    final GemInfo restored = GemInfo.create(gem.getState());
    assertEquals(gem, restored);
    assertEquals("Ann, Bob", restored.getAdditionalInfo().getAuthors());
    // Three dependencies, the same count as before, so the saved state carries the dependencies as
    // well as the name and version.
    assertEquals(3, restored.getDependencies().length);
    // The library name alone also gives back an equal gem.
    assertEquals(gem, GemInfo.create(gem.getLibraryName()));
  }

  @Test
  public void yamlSpec() throws Exception {
    // The version is a nested Gem::Version object, and its inner version field supplies the gem's
    // version.
    final GemInfo gem = gem("qux-0.9.1",
      "--- !ruby/object:Gem::Specification \n" +
      "name: qux\n" +
      "version: !ruby/object:Gem::Version \n" +
      "  version: 0.9.1\n" +
      "email: q@example.org\n" +
      "homepage: http://example.org/qux\n");
    assertEquals("qux", gem.getName());
    assertEquals("0.9.1", gem.getVersion());
    assertEquals("q@example.org", gem.getAdditionalInfo().getEmail());
  }

  @Test
  public void specWithoutVersionGivesNoGem() throws Exception {
    // The spec names the gem but gives no version, so no gem is made and the helper returns null.
    assertNull(gem("nover-1.0", "Gem::Specification.new do |s|\n  s.name = 'nover'\nend\n"));
  }
}
