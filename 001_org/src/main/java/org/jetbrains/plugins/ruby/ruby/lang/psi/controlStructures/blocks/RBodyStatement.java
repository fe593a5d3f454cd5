package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A body with rescue, else and ensure blocks: begin ... end, or a method body.
 */
public interface RBodyStatement extends RPsiElement {
  RCompoundStatement getCompoundStatement();

  List<RRescueBlock> getRescueBlocks();

  @Nullable
  RElseBlock getElseBlock();

  @Nullable
  REnsureBlock getEnsureBlock();
}
