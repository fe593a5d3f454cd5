/*
 * A statement with a trailing rescue: the guarded statement plus the possibly null statement after
 * the rescue keyword.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RRescueModStatement extends RModifierStatement {
  RPsiElement getStatement();

  @Nullable
  RPsiElement getRescueStatement();
}
