/*
 * Static helper that decides whether an element is the target of the assignment directly
 * containing it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;

public class RAssignmentExpressionNavigator {
  private RAssignmentExpressionNavigator() {
  }

  /**
   * The assignment whose left part the element is.
   */
  @Nullable
  public static RAssignmentExpression getAssignmentByLeftPart(@Nullable PsiElement element) {
    // A null element gives null. The identity check against getObject means that for `x = 1`,
    // passing `x` returns the assignment while passing `1` returns null.
    final PsiElement parent = element != null ? element.getParent() : null;
    return parent instanceof RAssignmentExpression && ((RAssignmentExpression)parent).getObject() == element
           ? (RAssignmentExpression)parent : null;
  }
}
