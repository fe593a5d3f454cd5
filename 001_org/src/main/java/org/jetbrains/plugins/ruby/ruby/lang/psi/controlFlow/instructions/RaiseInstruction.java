package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions;

import com.intellij.codeInsight.controlflow.Instruction;

/**
 * A raise or fail call: the flow leaves the scope unless a rescue or ensure takes it.
 */
public interface RaiseInstruction extends Instruction {
}
