/*
 * A for loop: the variable bound on each pass, the iterated expression (nullable) and the body,
 * which getBody gives as statements and getLoopBody as a loop body.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public interface RForStatement extends RLoopStatement {
  RPsiElement getVariable();

  @Nullable
  RPsiElement getExpression();

  RCompoundStatement getBody();

  RPsiElement getLoopBody();
}
