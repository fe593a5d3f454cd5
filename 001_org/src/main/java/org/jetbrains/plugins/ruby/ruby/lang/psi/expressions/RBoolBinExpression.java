package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * &&, ||, and, or.
 */
public interface RBoolBinExpression extends RBinaryExpression {
  RPsiElement getLeftOperand();

  @Nullable
  RPsiElement getRightOperand();
}
