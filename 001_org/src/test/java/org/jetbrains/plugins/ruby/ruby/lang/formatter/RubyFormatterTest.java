/*
 * Opens a fresh project in a new temporary folder for each test and closes it afterwards. run
 * writes greeter.rb with the given text, refreshes its virtual file, and invokes a host action by
 * id with the project, the file and, when an offset is given, an editor. It then returns the
 * file's text as saved on disk. reformat uses ReformatCode with no editor, while the Enter tests
 * use EditorEnter at a caret offset. alignmentRules writes code style settings into .idea/misc.xml
 * and closes and reopens the project so the settings are loaded.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import host.Main;
import host.ProjectImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

// The host's Reformat Code on a Ruby file applies the spacing and alignment rules through the plug-in's
// formatting model; Enter after a trailing comma takes the list's column.
public class RubyFormatterTest {
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private ProjectImpl project;

  @Before
  public void setUp() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
  }

  @After
  public void tearDown() throws Exception {
    Main.closeProject(project);
  }

  private String reformat(String text) throws Exception {
    return run("ReformatCode", text, -1);
  }

  // the host action on a file with that text, with an editor when the offset is given; the file's text afterwards
  private String run(String actionId, String text, int offset) throws Exception {
    // Every call overwrites the same file, so each call starts from exactly the given text.
    final File file = new File(project.getBaseDir().getPath(), "greeter.rb");
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put(PlatformDataKeys.PROJECT.getName(), project);
    final VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByIoFile(file);
    // A synchronous, non-recursive refresh makes the virtual file see the new content before the
    // action runs.
    virtualFile.refresh(false, false);
    data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), virtualFile);
    // With offset -1 no editor is supplied and the action works on the file as a whole.
    if (offset >= 0) {
      data.put(PlatformDataKeys.EDITOR.getName(), Main.createEditor(file, offset));
    }
    ActionManager.getInstance().getAction(actionId).actionPerformed(new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        return data.get(dataId);
      }
    }, new Presentation()));
    // The result is read from disk, so it shows only what the action saved.
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  @Test
  public void spacingRules() throws Exception {
    // Expected: a space after each comma and none before it, spaces inside braces and after the
    // block's parameters, and a blank line added before def and before private, with the one-line
    // def unchanged.
    assertEquals("class Greeter\n" +
                 "  attr_reader :name\n" +
                 "\n" +
                 "  def initialize(name, greeting)\n" +
                 "    @list = [1, 2]\n" +
                 "    @list.each { |i| puts i }\n" +
                 "  end\n" +
                 "\n" +
                 "  private\n" +
                 "  def secret; end\n" +
                 "end\n",
                 reformat("class Greeter\n" +
                          "  attr_reader :name\n" +
                          "  def initialize(name,greeting)\n" +
                          "    @list = [1 ,2]\n" +
                          "    @list.each {|i| puts i}\n" +
                          "  end\n" +
                          "  private\n" +
                          "  def secret; end\n" +
                          "end\n"));
  }

  @Test
  public void heredocBlockCommentAndContinuedLineKeepTheirColumns() throws Exception {
    // Heredoc body and terminator, the =begin block at column 0, and the continued line at column
    // 8 must all survive unchanged.
    final String text = "def m\n" +
                        "  x = <<-EOS.strip\n" +
                        "text\n" +
                        "    EOS\n" +
                        "=begin\n" +
                        " note\n" +
                        "=end\n" +
                        "  z = 1 + \\\n" +
                        "        2\n" +
                        "end\n";
    assertEquals(text, reformat(text));
  }

  @Test
  public void alignmentRules() throws Exception {
    // The folder is kept before closing, because the project object is replaced on reopen.
    final File dir = new File(project.getBaseDir().getPath());
    Main.closeProject(project);
    Files.write(new File(dir, ".idea/misc.xml").toPath(), ("<project><component name=\"CodeStyleSettingsManager\">" +
      "<option name=\"ALIGN_GROUP_FIELD_DECLARATIONS\" value=\"true\"/></component></project>").getBytes("UTF-8"));
    project = Main.openProject(dir);
    // A blank line splits assignment groups: x and long_name align on "=" at column 10, while y
    // and opts align at column 5; hash keys align their "=>", arguments align after "foo(", and
    // the if body is indented from the if's column 4.
    assertEquals("x         = 1\n" +
                 "long_name = 2\n" +
                 "\n" +
                 "y    = 3\n" +
                 "opts = {:a   => 1,\n" +
                 "        :bbb => 2}\n" +
                 "foo(1,\n" +
                 "    2)\n" +
                 "z = if x\n" +
                 "      1\n" +
                 "    else\n" +
                 "      2\n" +
                 "    end\n",
                 reformat("x = 1\n" +
                          "long_name = 2\n" +
                          "\n" +
                          "y = 3\n" +
                          "opts = {:a => 1,\n" +
                          "  :bbb => 2}\n" +
                          "foo(1,\n" +
                          "  2)\n" +
                          "z = if x\n" +
                          "  1\n" +
                          "else\n" +
                          "  2\n" +
                          "end\n"));
  }

  @Test
  public void enterAfterTrailingCommaTakesTheListsColumn() throws Exception {
    // Each offset is the end of the first line; the new line gets the column after the open
    // bracket, 4 for "foo(" and 5 for "x = [" or "x = {", and a def body gets 2.
    assertEquals("foo(1,\n    \n", run("EditorEnter", "foo(1,\n", 6));
    assertEquals("x = [1,\n     \n", run("EditorEnter", "x = [1,\n", 7));
    assertEquals("x = {:a => 1,\n     \n", run("EditorEnter", "x = {:a => 1,\n", 13));
    assertEquals("def m\n  \nend\n", run("EditorEnter", "def m\nend\n", 5));
  }

  @Test
  public void enterInsideAMethodBodyTakesTheListsColumn() throws Exception {
    // Offset 18 is the end of "  x = foo(1,", so the new line gets column 10; in the second case
    // it falls on the space before 2, which is dropped as 2 moves to column 10.
    assertEquals("def m\n  x = foo(1,\n          \nend\n", run("EditorEnter", "def m\n  x = foo(1,\nend\n", 18));
    assertEquals("def m\n  x = foo(1,\n          2)\nend\n", run("EditorEnter", "def m\n  x = foo(1, 2)\nend\n", 18));
    // after a closed block the new line takes the block's own column
    assertEquals("class A\n  def m\n    1\n  end\n  \n  def n\n  end\nend\n",
                 run("EditorEnter", "class A\n  def m\n    1\n  end\n  def n\n  end\nend\n", 27));
    // Offset 23 is just after the closing brace at column 0, so the inserted line has no
    // indentation.
    assertEquals("x = [1].map { |v|\n  v\n}\n\ny = 2\n", run("EditorEnter", "x = [1].map { |v|\n  v\n}\ny = 2\n", 23));
  }

  @Test
  public void binaryOperatorsSplatsAndWordListsStayValid() throws Exception {
    // Commas gain spaces, while three*2, three&1, the %w list with quote delimiters and the **
    // splats stay as written.
    assertEquals("p x, y, three*2\n" +
                 "p three&1\n" +
                 "siglist = %w\"TERM QUIT\"\n" +
                 "FileUtils.mv argv, dest, **options\n" +
                 "clone(**options)\n",
                 reformat("p x,y,three*2\n" +
                          "p three&1\n" +
                          "siglist = %w\"TERM QUIT\"\n" +
                          "FileUtils.mv argv, dest, **options\n" +
                          "clone(**options)\n"));
  }

  @Test
  public void passedBlocksSplatsLabelsSymbolsStringsAndSpecialGlobalsStayAsWritten() throws Exception {
    // Keyword labels, & and * arguments, $$, symbols, interpolated strings, a string continued
    // with a backslash, .() calls and the squiggly heredoc must all come back byte for byte.
    final String text = "def dump(obj, output: :string, sep: \",\")\n" +
                        "  load.setup(*groups)\n" +
                        "  m.add(A, &method(:b))\n" +
                        "  pid = $$\n" +
                        "end\n" +
                        "\n" +
                        "alias :load :unsafe_load\n" +
                        "U = proc {}\n" +
                        "K = E == \"t\" || E == \"r\"\n" +
                        "s = \"\\0\"\n" +
                        "i += 1 while s == \"a\"\n" +
                        "y = :\"on_#{x}?\"\n" +
                        "z = \"#@path?#$1\"\n" +
                        "w = \"a \" \\\n" +
                        "  \"b#{c}\"\n" +
                        "f { s<j; b.() }\n" +
                        "call(j)\n" +
                        "eval <<~R\n" +
                        "  a  = 1\n" +
                        "R\n";
    assertEquals(text, reformat(text));
  }

  @Test
  public void leadingDotAfterACommentStaysOnItsLine() throws Exception {
    // A line starting with a dot after a commented line must not be joined to that line.
    final String text = "x = [1, 2] # numbers\n" +
                        ".map { |v| v * 2 }\n";
    assertEquals(text, reformat(text));
  }

  @Test
  public void fileThatDoesNotParseIsLeftAsItIs() throws Exception {
    // The text does not parse, and the expected result is the input unchanged, odd spacing
    // included.
    assertEquals("def (\n      x =1\n", reformat("def (\n      x =1\n"));
  }
}
