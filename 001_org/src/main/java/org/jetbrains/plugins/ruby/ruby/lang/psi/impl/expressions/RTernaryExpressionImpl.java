/*
 * PSI node for a `cond ? a : b` expression. The condition is found by type, and the two branches
 * are told apart by index once RCondition children are excluded.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RTernaryExpressionImpl extends RPsiElementBase implements RTernaryExpression {
  public RTernaryExpressionImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Null when no RCondition child is present.
   */
  @Nullable
  public RCondition getCondition() {
    return child(RCondition.class);
  }

  /**
   * Index 0 with RCondition excluded is the value used when the condition holds.
   */
  public RPsiElement getTrueCommand() {
    return childNotOf(0, RCondition.class);
  }

  /**
   * Index 1 with RCondition excluded is the value used otherwise; the condition can never be
   * returned here.
   */
  public RPsiElement getFalseCommand() {
    return childNotOf(1, RCondition.class);
  }

  /**
   * Ruby visitors get visitRTernaryExpression; other visitors use the base class handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRTernaryExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
