// Stand-in for the IDE host platform: a node of a control flow graph with its edges.
package com.intellij.codeInsight.controlflow.impl;

import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InstructionImpl implements Instruction {
  private final PsiElement myElement;
  private final List<Instruction> mySucc = new ArrayList<Instruction>();
  private final List<Instruction> myPred = new ArrayList<Instruction>();
  private int myNum = -1;

  /**
   * The builder is ignored; the number stays -1 until setNum, unlike the platform class, which
   * takes it from the builder here.
   */
  public InstructionImpl(ControlFlowBuilder builder, @Nullable PsiElement element) {
    myElement = element;
  }

  @Nullable
  public PsiElement getElement() {
    return myElement;
  }

  public Collection<Instruction> allSucc() {
    return mySucc;
  }

  public Collection<Instruction> allPred() {
    return myPred;
  }

  public int num() {
    return myNum;
  }

  public void setNum(int num) {
    myNum = num;
  }

  public void addSucc(Instruction instruction) {
    mySucc.add(instruction);
  }

  public void addPred(Instruction instruction) {
    myPred.add(instruction);
  }

  public String toString() {
    return myNum + "(" + (myElement == null ? "" : myElement.getText()) + ")";
  }
}
