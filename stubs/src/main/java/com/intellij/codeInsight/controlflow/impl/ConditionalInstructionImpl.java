// Stand-in for the IDE host platform: a node entered when a condition has a given result.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ConditionalInstruction;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

public class ConditionalInstructionImpl extends InstructionImpl implements ConditionalInstruction {
  private final PsiElement myCondition;
  private final boolean myResult;

  public ConditionalInstructionImpl(ControlFlowBuilder builder, @Nullable PsiElement element, @Nullable PsiElement condition,
                                    boolean result) {
    super(builder, element);
    myCondition = condition;
    myResult = result;
  }

  @Nullable
  public PsiElement getCondition() {
    return myCondition;
  }

  public boolean getResult() {
    return myResult;
  }
}
