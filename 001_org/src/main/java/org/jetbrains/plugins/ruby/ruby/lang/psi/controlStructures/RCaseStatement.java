/*
 * A case statement: its subject expression, which may be null, its when branches, and an optional
 * else block.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

public interface RCaseStatement extends RPsiElement {
  @Nullable
  RPsiElement getExpression();

  List<RWhenCase> getCases();

  @Nullable
  RElseBlock getElseCase();
}
