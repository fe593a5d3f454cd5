/*
 * Classifies one use of a Ruby variable as READ, WRITE or READ_WRITE from the element's parent in
 * the syntax tree alone, or from its grandparent when the element sits in a list of assignment
 * targets. The class only has static methods and keeps no state.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;

public class UsageAnalyzer {
  /**
   * Private, so the class is never instantiated and is only used through its static method.
   */
  private UsageAnalyzer() {
  }

  /**
   * A target of an assignment (several targets count too), a loop, block or method parameter and
   * a block-local or rescued exception variable are written; the target of an operator assignment is read and
   * written; everything else is read.
   */
  @NotNull
  public static Access createUsageAccess(@NotNull final RPsiElement element) {
    // The tests compare the parent's object with the target by identity, so the target must be the
    // node that the parent actually holds.
    PsiElement target = element;
    PsiElement parent = element.getParent();
    // In "a, b = 1, 2" the parent of a is the list "a, b", which is the assignment's object, so
    // the list becomes the target and a is WRITE. For c in "x = c, d" the list is the value, not
    // the object, so c falls through to READ.
    if (parent instanceof RListOfExpressions && parent.getParent() instanceof RAssignmentExpression) {
      target = parent;
      parent = parent.getParent();
    }
    // This test runs first, so for "x += 1" x returns READ_WRITE before any WRITE test is reached;
    // the value side of the operator assignment is READ.
    if (parent instanceof RSelfAssignmentExpression && ((RSelfAssignmentExpression)parent).getObject() == target) {
      return Access.READ_WRITE;
    }
    // The null check guards only the element-type test, since the instanceof tests are already
    // false for null. Every child of block variables, block-local variables, a rescue block or an
    // argument list counts as WRITE, whatever its position.
    if (parent instanceof RAssignmentExpression && ((RAssignmentExpression)parent).getObject() == target ||
        parent instanceof RForStatement && ((RForStatement)parent).getVariable() == target ||
        parent instanceof RBlockVariables || parent instanceof RBlockLocalVariables || parent instanceof RRescueBlock ||
        parent != null && parent.getNode().getElementType() == RubyElementTypes.ARGUMENT_LIST) {
      return Access.WRITE;
    }
    return Access.READ;
  }
}
