/*
 * The "cond ? a : b" form as a conditional statement, with a possibly null condition and
 * getTrueCommand and getFalseCommand for the two branches.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

public interface RTernaryExpression extends RConditionalStatement {
  @Nullable
  RCondition getCondition();

  RPsiElement getTrueCommand();

  RPsiElement getFalseCommand();
}
