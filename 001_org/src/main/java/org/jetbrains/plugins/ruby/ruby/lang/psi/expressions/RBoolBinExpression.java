package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * &&, ||, and, or.
 */
public interface RBoolBinExpression extends RBinaryExpression {
}
