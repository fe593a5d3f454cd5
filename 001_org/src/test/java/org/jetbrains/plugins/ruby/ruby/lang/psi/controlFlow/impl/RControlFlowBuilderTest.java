/*
 * Builds the control flow of small Ruby texts and checks which elements follow chosen
 * instructions. build parses the text, picks the first statement when it is a method or else the
 * whole file, and stores the source and the instruction array in fields. at and next read those
 * fields, so each test calls build before them, and a second build replaces what the first one
 * stored. at finds an instruction by the text of its element and which occurrence of that text in
 * the source it is; next names the successors by their element text, or "<exit>" when a successor
 * has no element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl;

import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import host.Main;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReadWriteInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.RaiseInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReturnInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

// The control flow of a Ruby method or file.
public class RControlFlowBuilderTest {
  /**
   * JUnit fills this rule before the static openProject runs, which uses it for the config and
   * project folders.
   */
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  /**
   * Opened once and shared by every test.
   */
  private static Project project;
  /**
   * Kept so at can turn an occurrence of a text into an offset.
   */
  private String mySource;
  /**
   * The instructions of the last build, searched in order by at.
   */
  private Instruction[] myFlow;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    project = Main.openProject(temp.newFolder("app"));
  }

  // the flow of the method in the text, or of the file when there is none
  private void build(String text) {
    mySource = text;
    final RFile file = (RFile)PsiFileFactory.getInstance(project).createFileFromText("a.rb", RubyFileType.RUBY, text);
    final PsiElement first = file.getStatements().get(0);
    // Only the first statement is checked, so an empty text fails on get(0), and a method that is
    // not the first statement is built as part of the whole file.
    myFlow = new RControlFlowBuilder().buildControlFlow(first instanceof RMethod ? (ScopeHolder)first : file).getInstructions();
  }

  // the first instruction of the element at the nth place of its text in the source; kind: of the instruction or element
  private Instruction at(String text, int nth, Class kind) {
    // Runs nth + 1 searches, each starting one past the previous hit. Matches count inside other
    // words: in the rescue test, "b" first matches inside "begin", so at("b", 1) is the b of b =
    // 1.
    int offset = -1;
    for (int i = 0; i <= nth; i++) {
      offset = mySource.indexOf(text, offset + 1);
    }
    for (Instruction instruction : myFlow) {
      final PsiElement element = instruction.getElement();
      // Both the start offset and the exact text must match, so an enclosing element that starts
      // at the same place but is longer is skipped; kind may match either the instruction's class
      // or its element's class.
      if (element != null && element.getTextRange().getStartOffset() == offset && element.getText().equals(text) &&
          (kind.isInstance(instruction) || kind.isInstance(element))) {
        return instruction;
      }
    }
    // Reached when no instruction has an element at that spot, which fails the test.
    throw new AssertionError("no instruction for " + text);
  }

  private Instruction at(String text, int nth) {
    return at(text, nth, Instruction.class);
  }

  private Set<String> next(Instruction instruction) {
    final Set<String> result = new HashSet<String>();
    for (Instruction successor : instruction.allSucc()) {
      // A successor without an element, such as the end of the flow, is shown as "<exit>".
      result.add(successor.getElement() == null ? "<exit>" : successor.getElement().getText());
    }
    return result;
  }

  private static Set<String> set(String... texts) {
    return new HashSet<String>(Arrays.asList(texts));
  }

  @Test
  public void ifElsifElse() {
    build("def m(a)\n  if a\n    x = 1\n  elsif b = a\n    x = 2\n  else\n    x = 3\n  end\n  x\nend\n");
    // Occurrence 1 of "a" is the if condition, since occurrence 0 is the parameter; it leads to
    // the then body or to the elsif condition.
    assertEquals(set("x = 1", "b = a"), next(at("a", 1)));
    assertEquals(set("x = 2", "else\n    x = 3"), next(at("b", 0)));
    // the elsif branch is entered at the elsif body
    assertTrue(at("x = 2", 0, ConditionalInstruction.class).getElement().getParent() instanceof RElsifBlock);
    // Occurrences 0 to 2 of "x" are the three branch assignments; each is a write that leads to
    // the read of x after the if.
    for (int i = 0; i < 3; i++) {
      assertEquals(Access.WRITE, ((ReadWriteInstructionImpl)at("x", i)).getAccess());
      assertEquals(set("x"), next(at("x", i)));
    }
    // what leaves the elsif body goes past the whole if, not into the else branch; an empty then branch is no failure
    build("def m(a, b)\n  if a\n  elsif b\n    x = 2 if a\n  else\n    x = 3\n  end\n  x\nend\n");
    assertEquals(set("x"), next(at("x", 0)));
  }

  @Test
  public void whileLoopsBackOrLeaves() {
    build("def m(x)\n  while x < 3\n    x += 1\n  end\n  x\nend\n");
    // Occurrence 1 of "x" is the loop condition, which enters the body or leaves to the x after
    // the loop.
    assertEquals(set("x += 1", "x"), next(at("x", 1)));
    assertEquals(Access.READ_WRITE, ((ReadWriteInstructionImpl)at("x", 2)).getAccess());
    // x += 1 both reads and writes x and then returns to the while statement, where the condition
    // is tested again.
    assertEquals(set("while x < 3\n    x += 1\n  end"), next(at("x", 2)));
  }

  @Test
  public void caseGoesToEachWhenAndElse() {
    build("case x = 1\nwhen 1 then a = 1\nwhen 2 then a = 2\nelse a = 3\nend\n");
    assertEquals(set("when 1 then a = 1", "when 2 then a = 2", "else a = 3"), next(at("x", 0)));
  }

  @Test
  public void orAssignmentMaySkipItsValue() {
    build("def m(x)\n  x ||= foo(1)\nend\n");
    // ||= may assign without evaluating its value, so it can go straight to x or to foo(1).
    assertEquals(set("foo(1)", "x"), next(at("x ||= foo(1)", 0, RSelfAssignmentExpression.class)));
  }

  @Test
  public void returnAndRaiseLeaveTheScope() {
    build("def m(a)\n  return a if a\n  raise 'no' unless a\n  a\nend\n");
    assertEquals(set("a"), next(at("return a", 0, ReturnInstruction.class)));
    // Occurrence 1 of "a" is the value of return, which leaves the method.
    assertEquals(set("<exit>"), next(at("a", 1)));
    assertEquals(set("<exit>"), next(at("raise 'no'", 0, RaiseInstruction.class)));
  }

  @Test
  public void rescueAndEnsureTakeWhatTheBodyRaises() {
    build("def m\n  begin\n    raise 'x'\n  rescue => e\n    retry\n  ensure\n    b = 1\n  end\n  b\nend\n");
    assertEquals(set("rescue => e\n    retry", "ensure\n    b = 1"), next(at("raise 'x'", 0, RaiseInstruction.class)));
    assertEquals(set("begin\n    raise 'x'\n  rescue => e\n    retry\n  ensure\n    b = 1\n  end"), next(at("retry", 0, RRetryStatement.class)));
    // The b written in ensure leads to the b read after the begin block.
    assertEquals(set("b"), next(at("b", 1)));
  }

  @Test
  public void ensureWithoutRescueKeepsTheBody() {
    build("def m\n  a = 1\n  return a\nensure\n  b = 2\nend\n");
    assertEquals(Access.WRITE, ((ReadWriteInstructionImpl)at("a", 0)).getAccess());
    // Occurrence 0 of "a" is the write in a = 1; it leads to the return, so the ensure clause does
    // not cut off the method body.
    assertEquals(set("return a"), next(at("a", 0)));
    assertNotNull(at("return a", 0, ReturnInstruction.class));
  }

  @Test
  public void bareRaiseInRescueLeavesTheScope() {
    build("def m\n  begin\n    a = 1\n  rescue\n    raise\n  end\nend\n");
    assertEquals(set("<exit>"), next(at("raise", 0, RaiseInstruction.class)));
  }
}
