/*
 * PSI node for an operator assignment. The target and value are chosen by position, and the
 * operator is found by scanning the children for a token in tOP_ASGNS.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RSelfAssignmentExpressionImpl extends RPsiElementBase implements RSelfAssignmentExpression {
  public RSelfAssignmentExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Position 0 among RPsiElement children: the variable being updated.
   */
  public RPsiElement getObject() {
    return childAt(RPsiElement.class, 0);
  }

  /**
   * Position 1 among RPsiElement children: the right-hand value; null when absent.
   */
  @Nullable
  public RPsiElement getValue() {
    return childAt(RPsiElement.class, 1);
  }

  /**
   * Recomputed on every call through operationType; nothing is cached.
   */
  public IElementType getOperationType() {
    return operationType();
  }

  private IElementType operationType() {
    // Walks every child from first to last, tokens included, so the operator is found wherever it
    // sits between the operands.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      // The first child whose node type is in the tOP_ASGNS set wins, and its type is returned as
      // is.
      if (RubyTokenTypes.tOP_ASGNS.contains(child.getNode().getElementType())) {
        return child.getNode().getElementType();
      }
    }
    // Null when no child carries an operator-assignment token type.
    return null;
  }

  /**
   * Ruby visitors get visitRSelfAssignmentExpression; other visitors use the base class handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRSelfAssignmentExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
