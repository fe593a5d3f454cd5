// Stand-in for the IDE host platform: builds a control flow graph while a visitor walks a scope. Instructions are added
// in order, each linked from the one before it (prevInstruction) unless the flow was cut; pending
// edges wait, with the element they leave, for the next instruction outside that element.
package com.intellij.codeInsight.controlflow;

import com.intellij.codeInsight.controlflow.impl.ConditionalInstructionImpl;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ControlFlowBuilder {
  private final List<Instruction> myInstructions = new ArrayList<Instruction>();
  public Instruction prevInstruction;
  public List<Pair<PsiElement, Instruction>> pending = new ArrayList<Pair<PsiElement, Instruction>>();

  public interface PendingProcessor {
    void process(PsiElement source, Instruction instruction);
  }

  /**
   * An entry node, the scope's children walked by the visitor, then an exit node with no element
   * that takes every edge still pending.
   */
  public ControlFlow build(PsiElementVisitor visitor, PsiElement scope) {
    startNode(null);
    scope.acceptChildren(visitor);
    startNode(null);
    final Instruction[] instructions = myInstructions.toArray(new Instruction[myInstructions.size()]);
    return new ControlFlow() {
      public Instruction[] getInstructions() {
        return instructions;
      }
    };
  }

  public Instruction startNode(@Nullable PsiElement element) {
    final Instruction instruction = new InstructionImpl(this, element);
    addNode(instruction);
    checkPending(instruction);
    return instruction;
  }

  public Instruction startConditionalNode(@Nullable PsiElement element, @Nullable PsiElement condition, boolean result) {
    final Instruction instruction = new ConditionalInstructionImpl(this, element, condition, result);
    addNode(instruction);
    checkPending(instruction);
    return instruction;
  }

  public void addNode(Instruction instruction) {
    ((InstructionImpl)instruction).setNum(myInstructions.size());
    myInstructions.add(instruction);
    if (prevInstruction != null) {
      addEdge(prevInstruction, instruction);
    }
    prevInstruction = instruction;
  }

  public void addEdge(@Nullable Instruction from, @Nullable Instruction to) {
    if (from == null || to == null || from.allSucc().contains(to)) {
      return;
    }
    ((InstructionImpl)from).addSucc(to);
    ((InstructionImpl)to).addPred(from);
  }

  public void addPendingEdge(@Nullable PsiElement source, @Nullable Instruction instruction) {
    if (instruction != null) {
      pending.add(Pair.create(source, instruction));
    }
  }

  /**
   * Links to the instruction every pending edge whose source does not contain its element. Edges
   * with no source leave the scope: only the exit, which has no element, takes them.
   */
  public void checkPending(Instruction instruction) {
    final PsiElement element = instruction.getElement();
    for (Pair<PsiElement, Instruction> pair : new ArrayList<Pair<PsiElement, Instruction>>(pending)) {
      final PsiElement source = pair.getFirst();
      if (source == null ? element == null : !PsiTreeUtil.isAncestor(source, element, false)) {
        addEdge(pair.getSecond(), instruction);
        pending.remove(pair);
      }
    }
  }

  public void processPending(PendingProcessor processor) {
    final List<Pair<PsiElement, Instruction>> entries = pending;
    pending = new ArrayList<Pair<PsiElement, Instruction>>();
    for (Pair<PsiElement, Instruction> pair : entries) {
      processor.process(pair.getFirst(), pair.getSecond());
    }
  }

  public void flowAbrupted() {
    prevInstruction = null;
  }

  @Nullable
  public Instruction findInstructionByElement(PsiElement element) {
    for (Instruction instruction : myInstructions) {
      if (instruction.getElement() == element) {
        return instruction;
      }
    }
    return null;
  }
}
