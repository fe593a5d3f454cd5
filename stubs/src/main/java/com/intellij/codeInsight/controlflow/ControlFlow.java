// Stand-in for the IDE host platform: a control flow graph: its instructions in the order they were added.
package com.intellij.codeInsight.controlflow;

public interface ControlFlow {
  Instruction[] getInstructions();
}
