/*
 * Base of control-flow instructions that read or write one named variable or constant. The name is
 * fixed when the instruction is built and never changes, and each concrete subclass supplies
 * getAccess to tell which kind of access the instruction stands for.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;

/**
 * A read or write of a variable or constant, by its name.
 */
public abstract class ReadWriteInstructionImpl extends InstructionImpl {
  private final String myName;

  public ReadWriteInstructionImpl(final ControlFlowBuilder builder, final PsiElement element, final String name) {
    super(builder, element);
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public abstract Access getAccess();
}
