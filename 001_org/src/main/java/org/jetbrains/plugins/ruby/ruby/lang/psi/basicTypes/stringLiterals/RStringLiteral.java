/*
 * A string literal; hasExpressionSubstitutions tells whether it holds #{...} pieces.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;

public interface RStringLiteral extends RLiteral {
  boolean hasExpressionSubstitutions();
}
