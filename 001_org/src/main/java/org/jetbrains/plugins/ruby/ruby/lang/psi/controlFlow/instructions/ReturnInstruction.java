package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions;

import com.intellij.codeInsight.controlflow.Instruction;

/**
 * A return: the flow leaves the scope, through an enclosing ensure.
 */
public interface ReturnInstruction extends Instruction {
}
