/*
 * Block body with its optional |...| parameters and optional block-local variables. Either getter
 * may return null when the block has no such part.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;

public interface RCodeBlock extends RPsiElement {
  @Nullable
  RBlockVariables getBlockVariables();

  @Nullable
  RBlockLocalVariables getBlockLocalVariables();

  RCompoundStatement getCompoundStatement();
}
