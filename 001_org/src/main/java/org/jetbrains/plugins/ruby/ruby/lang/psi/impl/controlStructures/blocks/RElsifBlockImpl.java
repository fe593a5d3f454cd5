/*
 * PSI node for an elsif branch that pairs a condition with a body, both looked up by child type on
 * each call.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RElsifBlockImpl extends RPsiElementBase implements RElsifBlock {
  public RElsifBlockImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Null when the branch has no RCondition child.
   */
  @Nullable
  public RCondition getCondition() {
    return child(RCondition.class);
  }

  /**
   * The statements that run when this branch's condition holds, found as the RCompoundStatement
   * child.
   */
  public RCompoundStatement getBody() {
    return child(RCompoundStatement.class);
  }
}
