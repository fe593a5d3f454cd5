// Stand-in for the IDE host platform: a node entered when a condition has a given result.
package com.intellij.codeInsight.controlflow;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public interface ConditionalInstruction extends Instruction {
  @Nullable
  PsiElement getCondition();

  boolean getResult();
}
