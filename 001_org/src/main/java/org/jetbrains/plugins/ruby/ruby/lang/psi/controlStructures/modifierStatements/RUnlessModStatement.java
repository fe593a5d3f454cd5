/*
 * A command with a trailing unless, typed as both a modifier and a conditional statement, with a
 * possibly null condition and the command it guards.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

public interface RUnlessModStatement extends RModifierStatement, RConditionalStatement {
  @Nullable
  RCondition getCondition();

  RPsiElement getCommand();
}
