/*
 * An if statement split into its condition, then block, elsif blocks and else block; the condition
 * and else block may be null, and each elsif block carries its own condition and body.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;

public interface RIfStatement extends RConditionalStatement {
  @Nullable
  RCondition getCondition();

  RCompoundStatement getThenBlock();

  List<RElsifBlock> getElsifBlocks();

  @Nullable
  RElseBlock getElseBlock();
}
