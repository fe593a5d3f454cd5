/*
 * Binary expression subtype that adds nothing of its own. It inherits the operand getters and the
 * visitRBinaryExpression dispatch.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;

public class RBoolBinExpressionImpl extends RBinaryExpressionImpl implements RBoolBinExpression {
  public RBoolBinExpressionImpl(@NotNull IElementType type) {
    super(type);
  }
}
