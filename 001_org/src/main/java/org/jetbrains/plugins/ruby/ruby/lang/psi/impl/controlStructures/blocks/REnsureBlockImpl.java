/*
 * PSI node for an ensure part with no accessors of its own; RBodyStatementImpl finds it by type
 * through getEnsureBlock.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class REnsureBlockImpl extends RPsiElementBase implements REnsureBlock {
  public REnsureBlockImpl(@NotNull IElementType type) {
    super(type);
  }
}
