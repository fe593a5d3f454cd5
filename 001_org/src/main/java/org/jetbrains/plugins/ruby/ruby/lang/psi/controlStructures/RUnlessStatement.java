/*
 * An unless statement: its then block runs when the condition is false, else the optional else
 * block; unless has no elsif.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

public interface RUnlessStatement extends RConditionalStatement {
  @Nullable
  RCondition getCondition();

  RCompoundStatement getThenBlock();

  @Nullable
  RElseBlock getElseBlock();
}
