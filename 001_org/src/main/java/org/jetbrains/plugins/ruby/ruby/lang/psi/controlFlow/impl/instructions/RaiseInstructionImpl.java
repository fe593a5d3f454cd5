/*
 * Control-flow instruction made for a raise or fail call from its builder and element, adding
 * nothing to a plain instruction but the RaiseInstruction type that flow analysis checks for.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.RaiseInstruction;

public class RaiseInstructionImpl extends InstructionImpl implements RaiseInstruction {
  public RaiseInstructionImpl(final ControlFlowBuilder builder, final PsiElement element) {
    super(builder, element);
  }
}
