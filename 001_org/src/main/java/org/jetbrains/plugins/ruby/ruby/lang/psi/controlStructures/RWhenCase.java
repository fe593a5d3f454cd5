/*
 * One when branch of a case: the expressions matched against the subject, which may be null, and
 * the body run on a match.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

public interface RWhenCase extends RPsiElement {
  @Nullable
  RListOfExpressions getCaseExpression();

  RCompoundStatement getCaseBody();
}
