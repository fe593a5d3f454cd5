/*
 * One elsif branch of an if: its condition, which may be null, and its body.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;

public interface RElsifBlock extends RPsiElement {
  @Nullable
  RCondition getCondition();

  RCompoundStatement getBody();
}
