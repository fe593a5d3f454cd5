/*
 * A two-operand expression with a left operand and a possibly null right one; RBoolBinExpression
 * narrows it to boolean operators.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RBinaryExpression extends RPsiElement {
  RPsiElement getLeftOperand();

  @Nullable
  RPsiElement getRightOperand();
}
