/*
 * PSI node for an else part with no accessors of its own; RBodyStatementImpl finds it by type
 * through getElseBlock.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RElseBlockImpl extends RPsiElementBase implements RElseBlock {
  public RElseBlockImpl(@NotNull IElementType type) {
    super(type);
  }
}
