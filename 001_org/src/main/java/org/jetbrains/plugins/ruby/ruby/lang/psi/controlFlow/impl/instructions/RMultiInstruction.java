package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Several instructions taken as one end of an edge, such as the exits of a condition. It never
 * enters the graph: its edges are those of the instructions it holds.
 */
public class RMultiInstruction implements Instruction {
  private final List<Instruction> myInstructions;

  public RMultiInstruction(final List<Instruction> instructions) {
    myInstructions = instructions;
  }

  public List<Instruction> getInstructions() {
    return myInstructions;
  }

  public PsiElement getElement() {
    return null;
  }

  public Collection<Instruction> allSucc() {
    final List<Instruction> result = new ArrayList<Instruction>();
    for (Instruction instruction : myInstructions) {
      result.addAll(instruction.allSucc());
    }
    return result;
  }

  public Collection<Instruction> allPred() {
    final List<Instruction> result = new ArrayList<Instruction>();
    for (Instruction instruction : myInstructions) {
      result.addAll(instruction.allPred());
    }
    return result;
  }

  public int num() {
    return -1;
  }
}
