// Stand-in for the IDE host platform: a node of a control flow graph.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public interface Instruction {
  /**
   * The element the node stands for; null for the entry and exit of the scope.
   */
  @Nullable
  PsiElement getElement();

  Collection<Instruction> allSucc();

  Collection<Instruction> allPred();

  int num();
}
