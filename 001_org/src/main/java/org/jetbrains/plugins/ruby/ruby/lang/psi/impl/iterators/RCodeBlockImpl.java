/*
 * PSI node for a code block. It holds optional parameters, optional block-local variables and a
 * body, each looked up by child type when requested.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;

public class RCodeBlockImpl extends RPsiElementBase implements RCodeBlock {
  public RCodeBlockImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Null for a block that declares no parameters.
   */
  @Nullable
  public RBlockVariables getBlockVariables() {
    return child(RBlockVariables.class);
  }

  /**
   * Null when the block declares no block-local variables.
   */
  @Nullable
  public RBlockLocalVariables getBlockLocalVariables() {
    return child(RBlockLocalVariables.class);
  }

  /**
   * The block's statements, found as the RCompoundStatement child.
   */
  public RCompoundStatement getCompoundStatement() {
    return child(RCompoundStatement.class);
  }
}
