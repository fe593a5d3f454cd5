/*
 * Checks TestUnitUtil's rules for which file names count as Test::Unit files and how it handles
 * ActiveSupport `test "..." do` closures. A project is opened once in a temporary folder so PSI
 * files can be built from text. isTestFile creates a real empty file and passes its virtual file
 * to TestUnitUtil, and find walks a PSI tree depth first for the first element of a given class.
 */
package org.jetbrains.plugins.ruby.testing.testunit;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import host.ApplicationImpl;
import host.Main;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

// Which files are tests, and the names of ActiveSupport test closures.
public class TestUnitUtilTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Project project;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
  }

  private static boolean isTestFile(String name, boolean allowTestPrefix) throws Exception {
    // TemporaryFolder.newFile throws if the name already exists, so each file name may be used
    // only once per class.
    return TestUnitUtil.isFileWithValidTestUnitFileName(LocalFileSystem.getInstance().findFileByIoFile(temp.newFile(name)), allowTestPrefix);
  }

  /**
   * Pre-order search: the root itself is checked before its children, and the first match in
   * source order wins; null when nothing matches.
   */
  private static <T> T find(PsiElement root, Class<T> kind) {
    if (kind.isInstance(root)) {
      return kind.cast(root);
    }
    for (PsiElement child : root.getChildren()) {
      final T found = find(child, kind);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Test
  public void testFileNames() throws Exception {
    // With the prefix allowed, both "_test" suffix and "test_" prefix names pass; without it a
    // "test_" name fails.
    assertTrue(isTestFile("calc_test.rb", true));
    assertTrue(isTestFile("test_calc.rb", true));
    assertFalse(isTestFile("test_other.rb", false));
    // A CamelCase name ending in Test passes without the prefix; the upper-case ".RB" extension
    // fails even with a "_test" suffix.
    assertTrue(isTestFile("CalcTest.rb", false));
    assertFalse(isTestFile("calc.RB", true));
    assertFalse(isTestFile("calc_test.RB", true));
    // A directory named like a test file is still rejected; this uses the one-argument overload.
    assertFalse(TestUnitUtil.isFileWithValidTestUnitFileName(LocalFileSystem.getInstance().findFileByIoFile(temp.newFolder("dir_test.rb"))));
  }

  @Test
  public void activeSupportTestClosures() {
    // Only UserTest extends ActiveSupport::TestCase; Plain has the same kind of block outside that
    // scope.
    final RFile file = (RFile)PsiFileFactory.getInstance(project).createFileFromText(
      "user_test.rb", RubyFileType.RUBY, "class UserTest < ActiveSupport::TestCase\n  test \"adds two  numbers\" do\n    assert true\n  end\nend\n" +
                                         "class Plain\n  test \"not a closure\" do\n  end\nend\n");
    // The first string literal in the file is "adds two  numbers" inside UserTest.
    final RStringLiteral name = find(file, RStringLiteral.class);
    final RBlockCall closure = TestUnitUtil.getSimpleCoveringTestClosure(name);
    assertNotNull(closure);
    assertTrue(TestUnitUtil.isInActiveSupportTestClosureScope(name));
    // The derived name joins the words with underscores after "test_": "adds two  numbers" (two
    // spaces) becomes test_adds_two_numbers, so runs of spaces collapse into one underscore.
    assertEquals("test_adds_two_numbers", TestUnitUtil.determineCurrentTestNameByTestClosure(closure, false));
    // The second statement is class Plain, and the block call found in it is its `test "not a
    // closure"` call.
    final RBlockCall other = find(file.getStatements().get(1), RBlockCall.class);
    assertFalse(TestUnitUtil.isInActiveSupportTestClosureScope(other));
    // With the flag false, a closure outside an ActiveSupport test class gives null; with it true
    // the name is derived anyway.
    assertNull(TestUnitUtil.determineCurrentTestNameByTestClosure(other, false));
    assertEquals("test_not_a_closure", TestUnitUtil.determineCurrentTestNameByTestClosure(other, true));
  }
}
