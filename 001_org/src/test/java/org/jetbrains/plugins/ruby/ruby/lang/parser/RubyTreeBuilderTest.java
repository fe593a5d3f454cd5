/*
 * Checks that Ruby text parsed through the host's PSI layer becomes an RFile whose tree holds the
 * plug-in's node types, with the expected texts, offsets and parts. openProject opens one project
 * in a temporary folder for the whole class. Every test except one builds its tree with parse,
 * then finds nodes with the depth-first helpers all and first and compares their texts through the
 * null-tolerant text helper. The remaining test writes files into the project instead and checks
 * which names are taken as Ruby. Other tests cover how the leaves cover the source, heredocs,
 * unclosed brackets and text that does not parse.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import host.Main;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.*;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.*;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.*;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

// Ruby text read through the host's PSI is an RFile of the plug-in's node types.
public class RubyTreeBuilderTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  /**
   * Set once by openProject and shared by every test; parse and the file lookup both need it.
   */
  private static Project project;

  /**
   * A single top-level class wrapping a singleton method that uses most constructs; tests find
   * nodes in it by type and compare exact texts and offsets, so any edit here changes expected
   * strings such as the start offset of "def self".
   */
  private static final String SOURCE =
    "# the constructs\n" +
    "class Foo < Bar::Baz\n" +
    "  @@count = 0\n" +
    "  class << self\n" +
    "    LIMIT = 3\n" +
    "  end\n" +
    "  def self.make(a, b = 1)\n" +
    "    if a > 1 && b\n" +
    "      x = 1\n" +
    "    elsif a\n" +
    "      x = 2\n" +
    "    else\n" +
    "      x = 3\n" +
    "    end\n" +
    "    x ||= a ? 1 : 2\n" +
    "    while x < 10 do x += 1 end\n" +
    "    case x\n" +
    "    when 1, 2 then y = 1\n" +
    "    else y = 2\n" +
    "    end\n" +
    "    begin\n" +
    "      foo(1)\n" +
    "    rescue ArgumentError => e\n" +
    "      retry\n" +
    "    ensure\n" +
    "      @z = <<-EOS\n" +
    "  #{x} times\n" +
    "  EOS\n" +
    "    end\n" +
    "    [1, 2].each { |i| break if i }\n" +
    "    l = ->(c) { c }\n" +
    "    raise \"bad\" unless x\n" +
    "    return x, y\n" +
    "  end\n" +
    "end\n";

  /**
   * The config path is set before the project is opened so the host opened next keeps its
   * configuration inside the temporary folder.
   */
  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
  }

  /**
   * Builds an in-memory file named a.rb with the Ruby file type, not a file on disk, so nothing in
   * the project changes.
   */
  private static RFile parse(String text) {
    return (RFile)PsiFileFactory.getInstance(project).createFileFromText("a.rb", RubyFileType.RUBY, text);
  }

  /**
   * Pre-order walk: the root is checked first, then each child's subtree from left to right, so
   * results come in document order and include the root itself; with PsiElement.class it returns
   * every node, leaves included.
   */
  private static <T> List<T> all(PsiElement root, Class<T> kind) {
    final List<T> result = new ArrayList<T>();
    if (kind.isInstance(root)) {
      result.add(kind.cast(root));
    }
    for (PsiElement child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
      result.addAll(all(child, kind));
    }
    return result;
  }

  /**
   * Takes the earliest match in document order; when nothing matches, get(0) throws and the test
   * fails.
   */
  private static <T> T first(PsiElement root, Class<T> kind) {
    return all(root, kind).get(0);
  }

  /**
   * Lets a missing part compare as null in assertEquals instead of throwing.
   */
  private static String text(PsiElement element) {
    return element == null ? null : element.getText();
  }

  @Test
  public void rubyFilesOfTheProjectAreRFiles() throws Exception {
    // With no base directory, dir is null and new File(null, name) gives a path relative to the
    // working directory.
    final File dir = project.getBaseDir() == null ? null : new File(project.getBaseDir().getPath());
    // Every file gets the same text, so only the name decides; the loop expects Gemfile, Rakefile
    // and .gemspec files to be Ruby and only the .txt file not to be.
    for (String name : new String[]{"a.rb", "Gemfile", "Rakefile", "a.gemspec", "notes.txt"}) {
      Files.write(new File(dir, name).toPath(), "gem 'rake'\n".getBytes("UTF-8"));
      final PsiElement file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(new File(dir, name)));
      // The name is the assertion message, so a failure reports which file was misread.
      assertEquals(name, !name.endsWith(".txt"), file instanceof RFile);
    }
  }

  @Test
  public void constructsHaveTheirNodesRangesAndParts() {
    final RFile file = parse(SOURCE);
    // The leading comment line is not a statement, so the one class is the file's only statement.
    assertEquals(1, file.getStatements().size());
    final RClass rClass = first(file, RClass.class);
    assertEquals("Bar::Baz", text(rClass.getPsiSuperClass()));
    assertTrue(first(rClass, RConstant.class).isDeclaration());
    assertEquals("@@count", text(first(rClass, RClassVariable.class)));
    assertEquals("self", text(first(rClass, RObjectClass.class).getObject()));
    final RSingletonMethod method = first(file, RSingletonMethod.class);
    assertEquals("make", method.getName());
    assertEquals("self", text(method.getClassObject()));
    // The file was parsed from SOURCE unchanged, so a PSI offset equals the index of the same text
    // in SOURCE.
    assertEquals(SOURCE.indexOf("def self"), method.getTextRange().getStartOffset());

    final RIfStatement rIf = first(method, RIfStatement.class);
    assertEquals("a > 1 && b", text(rIf.getCondition()));
    // In a > 1 && b the left operand of && is the comparison, so the comparison binds tighter than
    // &&.
    assertTrue(first(rIf.getCondition(), RBoolBinExpression.class).getLeftOperand() instanceof RBinaryExpression);
    assertEquals("x = 1", text(rIf.getThenBlock()));
    assertEquals("a", text(rIf.getElsifBlocks().get(0).getCondition()));
    assertEquals("x = 2", text(rIf.getElsifBlocks().get(0).getBody()));
    // Unlike the then block, the else block's text starts with its own keyword.
    assertEquals("else\n      x = 3", text(rIf.getElseBlock()));

    final RSelfAssignmentExpression orAssign = first(method, RSelfAssignmentExpression.class);
    assertEquals(RubyTokenTypes.tOR_OP_ASGN, orAssign.getOperationType());
    assertEquals("x", text(orAssign.getObject()));
    // The value of x ||= is the whole ternary, so ?: binds tighter than ||=.
    final RTernaryExpression ternary = (RTernaryExpression)orAssign.getValue();
    assertEquals("2", text(ternary.getFalseCommand()));

    final RWhileStatement rWhile = first(method, RWhileStatement.class);
    assertEquals("x < 10", text(rWhile.getCondition()));
    assertEquals("x += 1", text(rWhile.getLoopBody()));

    final RCaseStatement rCase = first(method, RCaseStatement.class);
    assertEquals("x", text(rCase.getExpression()));
    assertEquals("1, 2", text(rCase.getCases().get(0).getCaseExpression()));
    // As with if, the else part of a case includes its keyword.
    assertEquals("else y = 2", text(rCase.getElseCase()));

    final RBodyStatement body = first(method, RBodyStatement.class);
    assertEquals("foo(1)", text(body.getCompoundStatement()));
    assertEquals("foo", RubyPsiUtil.getCommandName(first(body, RCall.class)));
    // The rescue variable e is the first identifier inside the first rescue block.
    assertEquals("e", text(all(body.getRescueBlocks().get(0), RIdentifier.class).get(0)));
    // retry points back to the enclosing begin body, the one it restarts.
    assertSame(body, first(body, RRetryStatement.class).getRetryContext());
    assertTrue(text(body.getEnsureBlock()).startsWith("ensure\n      @z = <<-EOS"));
    assertEquals("@z", text(first(body, RInstanceVariable.class)));
    // The heredoc value starts on the line after <<-EOS and runs through the terminator line,
    // while the id itself stays in the assignment.
    assertEquals("  #{x} times\n  EOS", text(first(body, RHeredocId.class).getHeredocValue()));

    final RBlockCall blockCall = first(method, RBlockCall.class);
    assertEquals("[1, 2].each", text(blockCall.getCall()));
    assertEquals("i", text(blockCall.getBlock().getBlockVariables()));
    // a break in a block leaves the block, not a loop
    assertNull(first(blockCall, RBreakStatement.class).getLoop());
    // Only the lambda literal is matched, without the assignment to l.
    assertEquals("->(c) { c }", text(first(method, RLambda.class)));

    final RUnlessModStatement unless = first(method, RUnlessModStatement.class);
    assertEquals("x", text(unless.getCondition()));
    // The command of the unless modifier is the raise call, typed as a raise call rather than an
    // ordinary one.
    assertSame(RubyCallTypes.RAISE_CALL, ((RCall)unless.getCommand()).getCallType());
    // return x, y gives two separate return values.
    assertEquals(2, first(method, RReturnStatement.class).getReturnValues().size());
  }

  @Test
  public void everyCharacterIsInOneLeaf() {
    // Concatenating leaf texts in pre-order must rebuild SOURCE exactly, so no character is
    // dropped, doubled or out of order.
    final RFile file = parse(SOURCE);
    final StringBuilder leaves = new StringBuilder();
    for (PsiElement element : all(file, PsiElement.class)) {
      if (element.getFirstChild() == null) {
        leaves.append(element.getText());
      }
    }
    assertEquals(SOURCE, leaves.toString());
    assertEquals("# the constructs", text(first(file, PsiComment.class)));
    // The comment leaf comes first, and the line end after it is its own tEOL token, not
    // whitespace.
    assertEquals(RubyTokenTypes.tEOL, file.getFirstChild().getNextSibling().getNode().getElementType());
    assertEquals(RubyTokenTypes.kCLASS, first(file, RClass.class).getFirstChild().getNode().getElementType());
    // Inside the class node the keyword and the space after it are separate leaves.
    assertTrue(first(file, RClass.class).getFirstChild().getNextSibling() instanceof PsiWhiteSpace);
  }

  @Test
  public void heredocWithTextAfterItsIdOrACallOnIt() {
    // Three heredocs: one as the last argument of a call, one with a method called on its id, and
    // one followed by another argument on the same line.
    final RFile file = parse("log(note, <<EOS)\nline one\nEOS\nx = <<A.strip\n  hi\nA\nlog(<<B, \"#{y}\")\nz\nB\n");
    final List<RHeredocId> ids = all(file, RHeredocId.class);
    // ids is in document order, so index 0 is the EOS heredoc and index 1 is the A heredoc.
    assertEquals("line one\nEOS", text(ids.get(0).getHeredocValue()));
    // The heredoc counts as the call's second argument, after note.
    assertEquals(2, first(file, RCall.class).getCallArguments().getElements().size());
    // The assigned value is the id with the .strip call; the heredoc body is not part of it.
    assertEquals("<<A.strip", text(first(file, RAssignmentExpression.class).getValue()));
    assertEquals("  hi\nA", text(ids.get(1).getHeredocValue()));
    // what follows the id on its line stands where it is written
    assertEquals("\"#{y}\"", text(all(file, RCall.class).get(1).getCallArguments().getElements().get(1)));
  }

  @Test
  public void openBracketsAreClosedForTheTreeAndBlankLinesAreWhiteSpace() {
    // The file ends inside an open parenthesis, after a blank line and a line of spaces.
    final RFile file = parse("x = 1\n\n  \nfoo(1,\n");
    final RCall call = first(file, RCall.class);
    // The arguments end at the comma with no closing parenthesis, and the opening parenthesis is
    // the node just before them.
    assertEquals("1,", text(call.getCallArguments()));
    assertEquals(RubyTokenTypes.tLPAREN, call.getCallArguments().getPrevSibling().getNode().getElementType());
    // The call runs to the end of the file, taking in the final newline.
    assertEquals("foo(1,\n", text(call));
    // After the assignment, the first line end is one sibling and the following blank lines form
    // the next one, a single "\n  \n" leaf.
    assertEquals("\n  \n", text(first(file, RAssignmentExpression.class).getNextSibling().getNextSibling()));
  }

  @Test
  public void textThatDoesNotParseIsTokensOnly() {
    // "def (" is not a method definition, so the file has no statements and keeps only tokens,
    // with the def keyword as its second child.
    final RFile file = parse("def (\n");
    assertTrue(file.getStatements().isEmpty());
    assertEquals(RubyTokenTypes.kDEF, file.getFirstChild().getNextSibling().getNode().getElementType());
  }
}
