/*
 * A loop body with a trailing until, typed as both a modifier statement and an RLoopStatement, the
 * type that break, next and redo report from getLoop; the condition may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;

public interface RUntilModStatement extends RModifierStatement, RLoopStatement {
  @Nullable
  RCondition getCondition();

  RPsiElement getLoopBody();
}
