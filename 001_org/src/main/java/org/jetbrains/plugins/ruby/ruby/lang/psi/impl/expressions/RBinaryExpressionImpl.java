/*
 * PSI node for a binary expression. The operands are chosen by position among the RPsiElement
 * children, so the operator token plays no part in either getter.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBinaryExpressionImpl extends RPsiElementBase implements RBinaryExpression {
  public RBinaryExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Position 0 among RPsiElement children is the left operand.
   */
  public RPsiElement getLeftOperand() {
    return childAt(RPsiElement.class, 0);
  }

  /**
   * Position 1 among RPsiElement children is the right operand; null when only one operand is
   * present.
   */
  @Nullable
  public RPsiElement getRightOperand() {
    return childAt(RPsiElement.class, 1);
  }

  /**
   * Ruby visitors get visitRBinaryExpression; other visitors use the base class handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBinaryExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
