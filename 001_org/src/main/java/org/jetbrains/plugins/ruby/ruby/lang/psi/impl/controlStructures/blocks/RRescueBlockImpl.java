/*
 * PSI node for a rescue clause with no accessors of its own; RBodyStatementImpl gathers every such
 * child into a list.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RRescueBlockImpl extends RPsiElementBase implements RRescueBlock {
  public RRescueBlockImpl(@NotNull IElementType type) {
    super(type);
  }
}
