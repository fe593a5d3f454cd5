/*
 * Builds a control-flow graph for one Ruby scope by walking its PSI tree as a visitor and feeding
 * instructions and edges into a shared ControlFlowBuilder. Each visit method appends instructions
 * and moves the builder's prevInstruction. Exits that have no target yet go into the builder's
 * pending list, keyed by the element they leave, and are joined to the first later node outside
 * that element. Branching constructs fan out from one condition exit and leave each branch end
 * pending on the whole construct. Jumps (return, raise, break, next, redo, retry) add their own
 * edges and cut fall-through with flowAbrupted. RMultiInstruction groups several condition exits,
 * and the overridden edge methods expand it into its members.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl;

import com.intellij.codeInsight.controlflow.ControlFlow;
import com.intellij.codeInsight.controlflow.ControlFlowBuilder;
import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.codeInsight.controlflow.impl.InstructionImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.Access;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.RMultiInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.RaiseInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReadWriteInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.instructions.ReturnInstructionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.RaiseInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.instructions.ReturnInstruction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names.RNameNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubySystemCallVisitor;

public class RControlFlowBuilder extends RubySystemCallVisitor {
  /**
   * The one builder all visit methods share. RMultiInstruction is never linked as a node itself:
   * each edge to or from it becomes edges to or from each of its member instructions. For example,
   * an edge from a multi of {a, b} to c adds a→c and b→c.
   */
  final ControlFlowBuilder flowBuilder = new ControlFlowBuilder() {
    @Override
    public void addEdge(Instruction from, Instruction to) {
      // The recursive call means a multi nested in a multi is expanded too, and the target side is
      // expanded next if it is also a multi.
      if (from instanceof RMultiInstruction) {
        for (Instruction inst : ((RMultiInstruction)from).getInstructions()) {
          addEdge(inst, to);
        }
        return;
      }
      if (to instanceof RMultiInstruction) {
        for (Instruction inst : ((RMultiInstruction)to).getInstructions()) {
          addEdge(from, inst);
        }
        return;
      }
      super.addEdge(from, to);
    }

    @Override
    public void addPendingEdge(PsiElement source, Instruction to) {
      // Only the target needs expanding here. Each member is parked under the same source, so each
      // one is later joined to the same next node.
      if (to instanceof RMultiInstruction) {
        for (Instruction inst : ((RMultiInstruction)to).getInstructions()) {
          super.addPendingEdge(source, inst);
        }
        return;
      }
      super.addPendingEdge(source, to);
    }
  };

  /**
   * Entry point. The library drives the walk of the given scope holder with this visitor and
   * returns the finished graph. Scope holders nested inside it are not entered (see visitElement).
   */
  public ControlFlow buildControlFlow(@NotNull ScopeHolder method) {
    return flowBuilder.build(this, method);
  }

  @Nullable
  public static RPsiElement getControlFlowNodeElement(PsiElement element) {
    PsiElement cur = RubyPsiUtil.getCoveringRPsiElement(element);
    while (cur != null) {
      if (cur instanceof RIdentifier && !RubyPsiUtil.isExplicitCall((RIdentifierImpl)cur) ||
          cur instanceof RField ||
          cur.getParent() instanceof RCompoundStatement ||
          cur instanceof RCompoundStatement ||
          cur instanceof RBodyStatement ||
          cur instanceof RBlockCall ||
          cur instanceof RCall ||
          cur instanceof RAssignmentExpression ||
          cur instanceof RBinaryExpression ||
          cur instanceof RRescueModStatement ||
          cur instanceof RConditionalStatement ||
          cur instanceof RLoopStatement||
          cur instanceof RCaseStatement ||
          cur instanceof RBreakStatement ||
          cur instanceof RNextStatement ||
          cur instanceof RReturnStatement ||
          cur instanceof RRedoStatement) return (RPsiElement)cur;

      cur = cur.getParent();
    }
    return null;
  }

  @Override
  public void visitElement(@NotNull PsiElement element) {
    // A nested scope gets no nodes for its body. Only its superclass expression (for a class), its
    // object (for an object class) or its receiver (for a singleton method) is walked, through
    // acceptChildren. The return then keeps the body from being visited.
    if (element instanceof ScopeHolder) {
      if (element instanceof RClass) {
        final RSuperClass superClass = ((RClass)element).getPsiSuperClass();
        if (superClass != null) {
          superClass.acceptChildren(this);
        }
      }
      if (element instanceof RObjectClass) {
        final RClassObject object = ((RObjectClass)element).getObject();
        if (object != null) {
          object.acceptChildren(this);
        }
      }
      if (element instanceof RSingletonMethod) {
        final RClassObject classObject = ((RSingletonMethod)element).getClassObject();
        if (classObject != null) {
          classObject.acceptChildren(this);
        }
      }
      return;
    }
    // A generic element gets a node of its own only when it is a statement directly in a compound
    // statement, or when it carries the completion marker. That gives the reference under
    // completion an instruction to anchor on. Any other element adds no node and just passes the
    // walk to its children.
    if (element instanceof RPsiElement && (element.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) != null || element.getParent() instanceof RCompoundStatement)) {
      flowBuilder.startNode(element);
      element.acceptChildren(this);
    }
    else {
      element.acceptChildren(this);
    }
  }

  @Override
  public void visitRCompoundStatement(RCompoundStatement compstmt) {
    // Starts a node for the block itself, so jumps that look up the block by element (for example
    // redo into a loop body) find an instruction.
    flowBuilder.startNode(compstmt);
    visitStatements(compstmt);
  }

  /**
   * Visits the statements in order without starting a node for the block. Callers that have
   * already started a conditional node for the block use this, so the block is not given a second
   * node.
   */
  private void visitStatements(RCompoundStatement compstmt) {
    for (RPsiElement expr : compstmt.getStatements()) {
      expr.accept(this);
    }
  }

  @Override
  public void visitRReturnStatement(final RReturnStatement returnStatement) {
    // The return instruction is linked in before its values are visited, so the value reads come
    // after it in the graph.
    ReturnInstructionImpl returnInstruction = new ReturnInstructionImpl(flowBuilder, returnStatement);
    flowBuilder.addNode(returnInstruction);
    flowBuilder.checkPending(returnInstruction);
    for (RPsiElement returnValue : returnStatement.getReturnValues()) {
      returnValue.accept(this);
    }

    // Takes the pending list in hand. Any exit left by the return's own values, such as the
    // short-circuit of a && b, is re-keyed to null, which the library holds until the exit node.
    // Those exits therefore cannot fall through into the code after the return. Pending items from
    // outside the return are put back unchanged.
    List<Pair<PsiElement, Instruction>> pending = flowBuilder.pending;
    flowBuilder.pending = new ArrayList<>();
    for (Pair<PsiElement, Instruction> pair : pending) {
      PsiElement e = pair.getFirst();
      if (e != null && PsiTreeUtil.isAncestor(returnStatement, e, false)) {
        flowBuilder.addPendingEdge(null, pair.getSecond());
      }
      else {
        flowBuilder.pending.add(pair);
      }
    }
    // The last value instruction (or the return itself, when there are no values) goes to the
    // exit. Cutting the flow leaves any code after the return with no predecessor from here.
    flowBuilder.addPendingEdge(null, flowBuilder.prevInstruction);
    flowBuilder.flowAbrupted();
  }

  @Override
  public void visitRBlockCall(RBlockCall call) {
    // The call and its arguments come first, then a node for the block. The block node is pending
    // on the call, so once the walk leaves the call it links to the next node: this is the path on
    // which the block body is skipped or finished.
    flowBuilder.startNode(call);
    call.getCall().accept(this);
    RCodeBlock codeBlock = call.getBlock();
    Instruction blockInst = flowBuilder.startNode(codeBlock);
    flowBuilder.addPendingEdge(call, blockInst);
    RBlockVariables vars = codeBlock.getBlockVariables();
    if (vars != null) {
      vars.accept(this);
    }
    final RBlockLocalVariables blockLocalVariables = codeBlock.getBlockLocalVariables();
    if (blockLocalVariables != null) {
      blockLocalVariables.accept(this);
    }
    RCompoundStatement compstmt = codeBlock.getCompoundStatement();
    compstmt.accept(this);
    // Links back to the block node any pending exits from inside the body whose scope does not
    // contain the block. The back edge that follows lets the body run again. After flowAbrupted,
    // the only way on is the pending edge from the block node.
    flowBuilder.checkPending(blockInst);
    if (flowBuilder.prevInstruction != null) {
      flowBuilder.addEdge(flowBuilder.prevInstruction, blockInst);
    }
    flowBuilder.flowAbrupted();
  }

  @Override
  public void visitRCall(@NotNull RCall call) {
    // A raise gets a RaiseInstructionImpl so that an enclosing visitRBodyStatement can send it to
    // rescue and ensure blocks. The call node is added before its arguments and command are
    // visited, so it comes first in the graph.
    boolean raise = call.getCallType() == RubyCallTypes.RAISE_CALL;
    InstructionImpl callInstruction = raise ? new RaiseInstructionImpl(flowBuilder, call) : new InstructionImpl(flowBuilder, call);
    flowBuilder.addNode(callInstruction);
    flowBuilder.checkPending(callInstruction);
    final PsiElement callArguments = call.getCallArguments();
    callArguments.accept(this);
    final PsiElement psiCommand = call.getPsiCommand();
    psiCommand.accept(this);
    // After a raise, the last instruction of its parts is parked for the exit and the flow is cut.
    // An enclosing body statement may redirect it in its final pending pass.
    if (raise) {
      flowBuilder.addPendingEdge(null, flowBuilder.prevInstruction);
      flowBuilder.flowAbrupted();
    }
  }

  @Override
  public void visitRAssignmentExpression(RAssignmentExpression expr) {
    // The value is visited before the target, so in a = a + 1 the read of a comes before the write
    // to a.
    flowBuilder.startNode(expr);
    RPsiElement value = expr.getValue();
    if (value != null) {
      value.accept(this);
    }
    expr.getObject().accept(this);
  }

  @Override
  public void visitRSelfAssignmentExpression(RSelfAssignmentExpression self) {
    // Keeps the node of the whole expression, so that ||= can bypass the value.
    Instruction instruction = flowBuilder.startNode(self);
    final RPsiElement value = self.getValue();
    if (value != null) {
      value.accept(this);
    }
    // Once the walk leaves the value, the pending item resolves at the target. For x ||= y the
    // nodes are self, y and x, with edges self→y, y→x and, from this pending item, self→x.
    if (value != null && self.getOperationType() == RubyTokenTypes.tOR_OP_ASGN) {
      // execute rhs only if lhs is false
      flowBuilder.addPendingEdge(value, instruction);
    }
    self.getObject().accept(this);
  }

  @Override
  public void visitRBinaryExpression(RBinaryExpression expr) {
    // Trace for a && b: a's last instruction is parked on the whole expression, then b follows.
    // This gives edges a→b, and a→(next node after the expression) once the walk leaves it.
    flowBuilder.startNode(expr);
    expr.getLeftOperand().accept(this);
    if (expr instanceof RBoolBinExpression) {
      flowBuilder.addPendingEdge(expr, flowBuilder.prevInstruction);
    }
    RPsiElement rop = expr.getRightOperand();
    if (rop != null) {
      rop.accept(this);
    }
  }

  @Override
  public void visitRRescueModStatement(RRescueModStatement expr) {
    // The end of the guarded statement is parked on the whole modifier, so the flow can skip the
    // rescue expression. The rescue expression is still reached through prevInstruction.
    flowBuilder.startNode(expr);
    expr.getStatement().accept(this);
    flowBuilder.addPendingEdge(expr, flowBuilder.prevInstruction);
    RPsiElement rescueExpr = expr.getRescueStatement();
    if (rescueExpr != null) {
      rescueExpr.accept(this);
    }
  }

  @Override
  public void visitRIdentifier(final RIdentifier rIdentifier) {
    // An identifier that is an explicit method call gets no instruction unless it carries the
    // completion marker. The override works out the read or write access through UsageAnalyzer
    // each time getAccess is called, not when the instruction is built.
    if (rIdentifier.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) == null && RubyPsiUtil.isExplicitCall(rIdentifier)) return;
    ReadWriteInstructionImpl readInstruction = new ReadWriteInstructionImpl(flowBuilder, rIdentifier, rIdentifier.getName()) {
      @Override
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rIdentifier);
      }
    };
    flowBuilder.addNode(readInstruction);
    flowBuilder.checkPending(readInstruction);
  }


  @Override
  public void visitRConstant(final RConstant rConstant) {
    // Except while under completion, a constant that is not a declaration gets no instruction of
    // its own when it is an explicit call or part of a name found by RNameNavigator. Such
    // constants go to the inherited handling instead. Other constants are recorded under their
    // source text.
    if (rConstant.getUserData(ReferenceCompletionUtil.REFERENCE_BEING_COMPLETED) != null ||
        (!rConstant.isDeclaration() && (RubyPsiUtil.isExplicitCall(rConstant) || RNameNavigator.getRName(rConstant) != null))) {
      super.visitRConstant(rConstant);
      return;
    }
    ReadWriteInstructionImpl readInstruction = new ReadWriteInstructionImpl(flowBuilder, rConstant, rConstant.getText()) {
      @Override
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rConstant);
      }
    };
    flowBuilder.addNode(readInstruction);
    flowBuilder.checkPending(readInstruction);
  }

  @Override
  public void visitRInstanceVariable(final RInstanceVariable rInstanceVariable) {
    // Each instance variable occurrence becomes a read/write instruction keyed by its source text,
    // and its access is worked out on demand.
    ReadWriteInstructionImpl readInstruction = new ReadWriteInstructionImpl(flowBuilder, rInstanceVariable, rInstanceVariable.getText()) {
      @Override
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rInstanceVariable);
      }
    };
    flowBuilder.addNode(readInstruction);
    flowBuilder.checkPending(readInstruction);
  }

  @Override
  public void visitRClassVariable(final RClassVariable rClassVariable) {
    // Class variables get the same treatment as instance variables: one instruction per
    // occurrence, keyed by text, with access decided by UsageAnalyzer.
    ReadWriteInstructionImpl readInstruction = new ReadWriteInstructionImpl(flowBuilder, rClassVariable, rClassVariable.getText()) {
      @Override
      public Access getAccess() {
        return UsageAnalyzer.createUsageAccess(rClassVariable);
      }
    };
    flowBuilder.addNode(readInstruction);
    flowBuilder.checkPending(readInstruction);
  }

  @Nullable
  private Instruction collectConditionExits(@Nullable final RCondition condition) {
    final ArrayList<Instruction> insts = new ArrayList<>();
    insts.add(flowBuilder.prevInstruction);
    flowBuilder.processPending(new ControlFlowBuilder.PendingProcessor() {
      public void process(PsiElement source, Instruction instruction) {
        if (source != null && PsiTreeUtil.isAncestor(condition, source, false)) {
          insts.add(instruction);
        }
        else {
          flowBuilder.addPendingEdge(source, instruction);
        }
      }
    });
    // The list always holds prevInstruction, so the empty case never arises here. With one entry
    // it is returned as is, and with more it is wrapped so edge calls expand it.
    return insts.isEmpty() ? null : insts.size() == 1 ? insts.get(0) : new RMultiInstruction(insts);
  }

  @Override
  public void visitRIfStatement(final RIfStatement rIf) {
    // The then branch is a conditional node on the true outcome that starts from the condition's
    // exits.
    flowBuilder.startNode(rIf);
    RCondition condition = rIf.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    Instruction condInst = collectConditionExits(condition);
    flowBuilder.prevInstruction = condInst;
    final RCompoundStatement thenBranch = rIf.getThenBlock();
    if (thenBranch != null) {
      flowBuilder.startConditionalNode(thenBranch, condition, true);

      visitStatements(thenBranch);
      // Exits left inside the then branch are re-keyed to the whole if. Otherwise the conditional
      // node started for the next elsif or else branch would resolve them, wrongly linking the
      // then branch into another branch.
      flowBuilder.processPending(new ControlFlowBuilder.PendingProcessor() {
        public void process(PsiElement source, Instruction instruction) {
          if (source != null && PsiTreeUtil.isAncestor(thenBranch, source, false)) {
            flowBuilder.addPendingEdge(rIf, instruction);
          } else {
            flowBuilder.addPendingEdge(source, instruction);
          }
        }
      });
      // pending from then branch
      flowBuilder.addPendingEdge(rIf, flowBuilder.prevInstruction);
    }
    for (RElsifBlock elsif : rIf.getElsifBlocks()) {
      // Each elsif starts from the previous condition's exits, which is its false path, and
      // evaluates its own condition. That condition's exits become the new starting point for
      // later branches.
      flowBuilder.prevInstruction = condInst;
      condition = elsif.getCondition();
      if (condition != null) {
        condition.accept(this);
      }
      condInst = collectConditionExits(condition);
      flowBuilder.prevInstruction = condInst;
      final PsiElement elsifBody = elsif.getBody();
      flowBuilder.startConditionalNode(elsifBody, condition, true);
      elsifBody.accept(this);
      // As with the then branch, inner exits are lifted to the whole if so the following branch
      // node does not consume them.
      flowBuilder.processPending(new ControlFlowBuilder.PendingProcessor() {
        public void process(PsiElement source, Instruction instruction) {
          if (source != null && PsiTreeUtil.isAncestor(elsifBody, source, false)) {
            flowBuilder.addPendingEdge(rIf, instruction);
          } else {
            flowBuilder.addPendingEdge(source, instruction);
          }
        }
      });
      // pending from elsif branch
      flowBuilder.addPendingEdge(rIf, flowBuilder.prevInstruction);
    }
    // The else branch hangs off the last condition visited, on its false outcome. With no else,
    // prevInstruction stays at that condition exit, so the false path falls straight into the next
    // node.
    flowBuilder.prevInstruction = condInst;
    final RElseBlock elseBranch = rIf.getElseBlock();
    if (elseBranch != null) {
      flowBuilder.startConditionalNode(elseBranch, condition, false);
      elseBranch.accept(this);
      flowBuilder.addPendingEdge(rIf, flowBuilder.prevInstruction);
    }
  }

  @Override
  public void visitRIfModStatement(RIfModStatement ifMod) {
    // The condition is walked before the command even though it is written after it, matching
    // evaluation order. The command's end is parked on the modifier. Resetting prevInstruction to
    // the condition exit makes the false path the fall-through, so the next node gets both edges.
    flowBuilder.startNode(ifMod);
    RCondition condition = ifMod.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    Instruction condInst = collectConditionExits(condition);
    flowBuilder.prevInstruction = condInst;

    RPsiElement command = ifMod.getCommand();
    if (command != null) {
      flowBuilder.startConditionalNode(command, condition, true);
      command.accept(this);
      flowBuilder.addPendingEdge(ifMod, flowBuilder.prevInstruction);
    }
    // false branch is pending
    flowBuilder.prevInstruction = condInst;
  }

  @Override
  public void visitRTernaryExpression(RTernaryExpression expr) {
    // Both arms start from the same condition exit, on true and false outcomes. Each arm's end is
    // parked on the whole expression, so the node after it is reached from either arm.
    flowBuilder.startNode(expr);

    RCondition condition = expr.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    Instruction condInst = collectConditionExits(condition);

    final RPsiElement trueCommand = expr.getTrueCommand();
    if (trueCommand != null) {
      flowBuilder.prevInstruction = condInst;
      flowBuilder.startConditionalNode(trueCommand, condition, true);
      trueCommand.accept(this);
      flowBuilder.addPendingEdge(expr, flowBuilder.prevInstruction);
    }

    final RPsiElement falseCommand = expr.getFalseCommand();
    if (falseCommand != null) {
      flowBuilder.prevInstruction = condInst;
      flowBuilder.startConditionalNode(falseCommand, condition, false);
      falseCommand.accept(this);
      flowBuilder.addPendingEdge(expr, flowBuilder.prevInstruction);
    }
  }

  @Override
  public void visitRUnlessStatement(RUnlessStatement unless) {
    // Mirror of if with the outcomes swapped: the then block is reached on a false condition, and
    // the else block on a true one. The then block is used without a null check.
    flowBuilder.startNode(unless);
    RCondition condition = unless.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    Instruction condInst = collectConditionExits(condition);
    flowBuilder.prevInstruction = condInst;
    final RCompoundStatement thenBranch = unless.getThenBlock();
    flowBuilder.startConditionalNode(thenBranch, condition, false);
    visitStatements(thenBranch);
    // pending from then branch
    flowBuilder.addPendingEdge(unless, flowBuilder.prevInstruction);
    flowBuilder.prevInstruction = condInst;

    final RElseBlock elseBranch = unless.getElseBlock();
    if (elseBranch != null) {
      flowBuilder.startConditionalNode(elseBranch, condition, true);
      elseBranch.accept(this);
      flowBuilder.addPendingEdge(unless, flowBuilder.prevInstruction);
    }
  }

  @Override
  public void visitRUnlessModStatement(RUnlessModStatement unlessMod) {
    // Mirror of the if modifier: the command runs on a false outcome, and the true path falls
    // through from the condition exit.
    flowBuilder.startNode(unlessMod);
    RCondition condition = unlessMod.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    Instruction condInst = collectConditionExits(condition);
    flowBuilder.prevInstruction = condInst;

    RPsiElement command = unlessMod.getCommand();
    if (command != null) {
      flowBuilder.startConditionalNode(command, condition, false);
      command.accept(this);
      flowBuilder.addPendingEdge(unlessMod, flowBuilder.prevInstruction);
    }
    // true branch is pending
    flowBuilder.prevInstruction = condInst;
  }

  @Override
  public void visitRWhileStatement(RWhileStatement rWhile) {
    // The start node is the loop head. The condition exits are parked on the loop itself, and that
    // is the exit taken when the condition fails.
    Instruction start = flowBuilder.startNode(rWhile);
    RCondition condition = rWhile.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    flowBuilder.prevInstruction = collectConditionExits(condition);
    flowBuilder.addPendingEdge(rWhile, flowBuilder.prevInstruction);

    final RPsiElement loopBody = rWhile.getLoopBody();
    if (loopBody != null) {
      flowBuilder.startConditionalNode(loopBody, condition, true);
      if (loopBody instanceof RCompoundStatement) {
        visitStatements((RCompoundStatement)loopBody);
      }
      else {
        loopBody.accept(this);
      }
    }
    // next, redo
    if (flowBuilder.prevInstruction != null) {
      flowBuilder.addEdge(flowBuilder.prevInstruction, start);
    }
    flowBuilder.flowAbrupted();

    // Links to the head each pending exit whose scope does not contain the loop, such as a branch
    // end inside the body. Items keyed by the loop itself stay pending: the condition exit, and
    // breaks parked by visitRBreakStatement. They are joined to the first node after the loop.
    flowBuilder.checkPending(start);
  }

  @Override
  public void visitRWhileModStatement(RWhileModStatement whileMod) {
    // Body first, then condition, so the body appears once before the first test. The condition
    // exit gets a back edge to the head, and since the flow is not cut it also falls through to
    // the next node as the loop exit.
    Instruction start = flowBuilder.startNode(whileMod);
    RPsiElement loopBody = whileMod.getLoopBody();
    if (loopBody != null) {
      loopBody.accept(this);
    }
    RCondition condition = whileMod.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    flowBuilder.prevInstruction = collectConditionExits(condition);
    // next, redo
    if (flowBuilder.prevInstruction != null) {
      flowBuilder.addEdge(flowBuilder.prevInstruction, start);
    }
  }


  @Override
  public void visitRUntilStatement(RUntilStatement rUntil) {
    // Same shape as while, with the body on the false outcome of the condition. Here the pending
    // items are resolved against the head before the back edge is added.
    Instruction start = flowBuilder.startNode(rUntil);
    RCondition condition = rUntil.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    flowBuilder.prevInstruction = collectConditionExits(condition);
    flowBuilder.addPendingEdge(rUntil, flowBuilder.prevInstruction);
    final RPsiElement loopBody = rUntil.getLoopBody();
    if (loopBody != null) {
      flowBuilder.startConditionalNode(loopBody, condition, false);
      if (loopBody instanceof RCompoundStatement) {
        visitStatements((RCompoundStatement)loopBody);
      }
      else {
        loopBody.accept(this);
      }
    }
    flowBuilder.checkPending(start);
    // next, redo
    if (flowBuilder.prevInstruction != null) {
      flowBuilder.addEdge(flowBuilder.prevInstruction, start);
    }
    flowBuilder.flowAbrupted();
  }

  @Override
  public void visitRUntilModStatement(RUntilModStatement untilMod) {
    // Same shape as the while modifier: body, then condition, with the condition exit both looping
    // back and falling through.
    Instruction start = flowBuilder.startNode(untilMod);
    RPsiElement loopBody = untilMod.getLoopBody();
    if (loopBody != null) {
      loopBody.accept(this);
    }
    RCondition condition = untilMod.getCondition();
    if (condition != null) {
      condition.accept(this);
    }
    flowBuilder.prevInstruction = collectConditionExits(condition);
    // next, redo
    if (flowBuilder.prevInstruction != null) {
      flowBuilder.addEdge(flowBuilder.prevInstruction, start);
    }
  }

  
  @Override
  public void visitRCaseStatement(final RCaseStatement rCase) {
    // condInstruction is the node of the case statement, or the last instruction of its subject
    // expression when there is one. Each when branch hangs directly off it, not off the previous
    // when's tests.
    flowBuilder.startNode(rCase);
    RPsiElement caseValue = rCase.getExpression();
    if (caseValue != null) {
      caseValue.accept(this);
    }
    Instruction condInstruction = flowBuilder.prevInstruction;
    
    final ArrayList<Instruction> whenInstructions = new ArrayList<>();
    for (final RWhenCase rWhen : rCase.getCases()) {
      flowBuilder.prevInstruction = condInstruction;
      whenInstructions.add(flowBuilder.startNode(rWhen));
      RListOfExpressions exprList = rWhen.getCaseExpression();
      if (exprList != null) {
        exprList.accept(this);
      }
      rWhen.getCaseBody().accept(this);

      // Exits left inside a when are re-keyed to the whole case. Otherwise the node of the next
      // when or the else would resolve them and join two branches.
      flowBuilder.processPending(new ControlFlowBuilder.PendingProcessor() {
        public void process(PsiElement source, Instruction instruction) {
          if (source != null && PsiTreeUtil.isAncestor(rWhen, source, false)) {
            flowBuilder.addPendingEdge(rCase, instruction);
          } else {
            flowBuilder.addPendingEdge(source, instruction);
          }
        }
      });
      // pending from some branch
      flowBuilder.addPendingEdge(rCase, flowBuilder.prevInstruction);
    }

    for (Instruction whenInstruction : whenInstructions) {
      flowBuilder.addEdge(condInstruction, whenInstruction);
    }

    // else branch
    final RElseBlock elseCase = rCase.getElseCase();
    // The else node is reached from the subject. With no else, the subject itself is parked on the
    // case, giving the path where no when matches and the whole statement is skipped.
    if (elseCase != null) {
      flowBuilder.prevInstruction = condInstruction;
      Instruction elseInstruction = flowBuilder.startNode(elseCase);
      flowBuilder.addEdge(condInstruction, elseInstruction);
      // else always last
      elseCase.accept(this);
      flowBuilder.addPendingEdge(rCase, flowBuilder.prevInstruction);
    }
    // else branch pending
    else {
      flowBuilder.addPendingEdge(rCase, condInstruction);
    }

  }

  @Override
  public void visitRForStatement(final RForStatement rFor) {
    // The end of the collection expression is parked on the loop, giving the path where the body
    // never runs.
    flowBuilder.startNode(rFor);
    RPsiElement collection = rFor.getExpression();
    if (collection != null) {
      collection.accept(this);
    }
    flowBuilder.addPendingEdge(rFor, flowBuilder.prevInstruction);
    final RCompoundStatement body = rFor.getBody();
    if (body != null) {
      // The loop variable is visited after the body node starts, so its write happens at the top
      // of every iteration.
      Instruction start = flowBuilder.startNode(body);
      rFor.getVariable().accept(this);
      visitStatements(body);
      // Each exit left inside the body both loops back to the body start and is parked on the loop
      // to leave it. For a && b inside the body, a's short-circuit goes to the next iteration and
      // also past the loop.
      flowBuilder.processPending(new ControlFlowBuilder.PendingProcessor() {
        public void process(PsiElement source, Instruction instruction) {
          if (source != null && PsiTreeUtil.isAncestor(body, source, false)) {
            flowBuilder.addEdge(instruction, start);
            flowBuilder.addPendingEdge(rFor, instruction);
          } else {
            flowBuilder.addPendingEdge(source, instruction);
          }
        }
      });

      // next, redo
      if (flowBuilder.prevInstruction != null) {
        flowBuilder.addEdge(flowBuilder.prevInstruction, start);
        flowBuilder.addPendingEdge(rFor, flowBuilder.prevInstruction);
      }
    }
    // The flow is cut, so code after the loop is reached only through the items parked on the
    // loop.
    flowBuilder.flowAbrupted();
  }

  @Override
  public void visitRBreakStatement(RBreakStatement rBreak) {
    // The break is parked on its loop, so it joins the first node after the loop. If no loop is
    // found, no jump is added and the flow runs on.
    InstructionImpl breakInstruction = new InstructionImpl(flowBuilder, rBreak);
    flowBuilder.addNode(breakInstruction);
    flowBuilder.checkPending(breakInstruction);

    RLoopStatement loop = rBreak.getLoop();
    if (loop != null) {
      flowBuilder.addPendingEdge(loop, flowBuilder.prevInstruction);
      flowBuilder.flowAbrupted();
    }
  }

  @Override
  public void visitRNextStatement(RNextStatement rNext) {
    // Looks up the instruction already made for the enclosing loop element, which for while and
    // until is the loop head, and jumps to it. If the loop or its instruction is not found, the
    // flow simply continues.
    InstructionImpl nextInstruction = new InstructionImpl(flowBuilder, rNext);
    flowBuilder.addNode(nextInstruction);
    flowBuilder.checkPending(nextInstruction);
    RLoopStatement loop = rNext.getLoop();
    if (loop != null) {
      Instruction loopInstruction = flowBuilder.findInstructionByElement(loop);
      if (loopInstruction != null) {
        flowBuilder.addEdge(flowBuilder.prevInstruction, loopInstruction);
        flowBuilder.flowAbrupted();
      }
    }
  }

  @Override
  public void visitRRedoStatement(RRedoStatement redo) {
    // Jumps to the loop body's instruction, which skips the condition. For a while or until whose
    // body is a compound statement, that is the conditional node started for the body.
    InstructionImpl redoInstruction = new InstructionImpl(flowBuilder, redo);
    flowBuilder.addNode(redoInstruction);
    flowBuilder.checkPending(redoInstruction);
    RLoopStatement loop = redo.getLoop();
    if (loop != null) {
      RPsiElement body = loop.getLoopBody();
      Instruction bodyInstruction = flowBuilder.findInstructionByElement(body);
      if (bodyInstruction != null) {
        flowBuilder.addEdge(flowBuilder.prevInstruction, bodyInstruction);
        flowBuilder.flowAbrupted();
      }
    }
  }

  @Override
  public void visitRRetryStatement(RRetryStatement rRetry) {
    // Jumps to the instruction of the element getRetryContext returns. Nothing is added if that
    // element or its instruction is not found.
    InstructionImpl retryInstruction = new InstructionImpl(flowBuilder, rRetry);
    flowBuilder.addNode(retryInstruction);
    flowBuilder.checkPending(retryInstruction);
    RPsiElement ctx = rRetry.getRetryContext();
    if (ctx != null) {
      Instruction loopInstruction = flowBuilder.findInstructionByElement(ctx);
      if (loopInstruction != null) {
        flowBuilder.addEdge(flowBuilder.prevInstruction, loopInstruction);
        flowBuilder.flowAbrupted();
      }
    }
  }

  @Override
  public void visitRBodyStatement(final RBodyStatement rBody) {
    // afterBody, the last instruction of the main block, is where each rescue branch starts.
    // Exceptions from earlier instructions in the block are routed in the final pending pass
    // below.
    flowBuilder.startNode(rBody);
    final RCompoundStatement compstmt = rBody.getCompoundStatement();
    flowBuilder.startNode(compstmt);
    visitStatements(compstmt);
    final Instruction afterBody = flowBuilder.prevInstruction;
    // body pending instructions

    flowBuilder.processPending(new ControlFlowBuilder.PendingProcessor() {
      public void process(PsiElement source, Instruction instruction) {
        flowBuilder.addPendingEdge(source, instruction);
        if (source != null && PsiTreeUtil.isAncestor(compstmt, source, false)) {
          flowBuilder.addPendingEdge(rBody, instruction);
        }
      }
    });

    // Both cases park the current end on the body statement: the else block's end when there is
    // one, or the main block's end when not.
    RElseBlock elseBlock = rBody.getElseBlock();
    if (elseBlock != null) {
      flowBuilder.startNode(elseBlock);
      elseBlock.accept(this);
      flowBuilder.addPendingEdge(rBody, flowBuilder.prevInstruction);
    } else {
      flowBuilder.addPendingEdge(rBody, flowBuilder.prevInstruction);
    }

    // Every rescue starts from afterBody, and its end is parked on the body statement.
    final ArrayList<Instruction> rescueInstructions = new ArrayList<>();
    for (final RRescueBlock rescueBlock : rBody.getRescueBlocks()) {
      flowBuilder.prevInstruction = afterBody;
      rescueInstructions.add(flowBuilder.startNode(rescueBlock));
      rescueBlock.accept(this);
      flowBuilder.addPendingEdge(rBody, flowBuilder.prevInstruction);
    }

    final REnsureBlock ensureBlock = rBody.getEnsureBlock();
    Instruction ensureStart = null;
    Instruction ensureEnd = null;

    // Cutting the flow keeps the ensure block from being entered by fall-through from the last
    // rescue. It is reached only through the edges the final pass adds. Its end is parked under
    // the ensure block, and the final pass keeps such items pending.
    if (ensureBlock != null) {
      flowBuilder.flowAbrupted();
      ensureStart = flowBuilder.startNode(ensureBlock);

      ensureBlock.accept(this);
      // everything within ensure is pending
      ensureEnd = flowBuilder.prevInstruction;

      // next flow from ebody instruction is pending
      flowBuilder.addPendingEdge(ensureBlock, ensureEnd);
    }
    // Ensure start and end were reassigned above, so the anonymous processor cannot capture them
    // directly. The Ref wrappers give it fixed holders.
    final Ref<Instruction> ensureInstruction = Ref.create(ensureStart);
    final Ref<Instruction> ensureEndInstruction = Ref.create(ensureEnd);
    // Final routing of every pending item. A raise inside the main block goes to every rescue and
    // to ensure, and then leaves the pending list. Any other instruction inside the block also
    // gets rescue edges. A return inside the body goes to ensure, and ensure's end goes to the
    // exit. When an ensure exists, any other item from the body except ensure's own is routed into
    // ensure. Items matching none of these cases stay pending.
    flowBuilder.processPending(new ControlFlowBuilder.PendingProcessor() {
      public void process(PsiElement source, Instruction instruction) {
        PsiElement elem = instruction.getElement();
        if (isRaiseInstruction(instruction, elem) && PsiTreeUtil.isAncestor(compstmt, elem, false)) {
          for (Instruction ri : rescueInstructions) {
            flowBuilder.addEdge(instruction, ri);
          }
          if (ensureBlock != null) {
            flowBuilder.addEdge(instruction, ensureInstruction.get());
          }
          return;
        }
        else if (elem != null && PsiTreeUtil.isAncestor(compstmt, elem, false)) {
          // to rescue
          for (Instruction ri : rescueInstructions) {
            flowBuilder.addEdge(instruction, ri);
          }
        }
        if (instruction instanceof ReturnInstruction && !ensureInstruction.isNull() && PsiTreeUtil.isAncestor(rBody, elem, false)) {
          // return without explicit raise
          flowBuilder.addEdge(instruction, ensureInstruction.get());
          flowBuilder.addPendingEdge(null, ensureEndInstruction.get());
        }
        else if (ensureBlock != null && source != ensureBlock && PsiTreeUtil.isAncestor(rBody, elem, false)) {
          // exception happened but not catched - execute ensure
          flowBuilder.addEdge(instruction, ensureInstruction.get());
        }
        else {
          flowBuilder.addPendingEdge(source, instruction);
        }
      }

    });
  }

  /**
   * True for a raise instruction itself, or for any instruction whose element is strictly inside a
   * raise call. For raise e, the item visitRCall parks is the read of e, and it is caught by the
   * second test.
   */
  private static boolean isRaiseInstruction(Instruction instruction, PsiElement elem) {
    if (instruction instanceof RaiseInstruction) return true;
    else {
      RCall rCall = PsiTreeUtil.getParentOfType(elem, RCall.class);
      return rCall != null && rCall.getCallType() == RubyCallTypes.RAISE_CALL;
    }
  }

  @Override
  public void visitRHeredocId(RHeredocId id) {
    final RHeredocValue heredocValue = id.getHeredocValue();
    if (heredocValue != null) {
      flowBuilder.startNode(heredocValue);
      heredocValue.acceptChildren(this);
    }
  }

  @Override
  public void visitRHeredocValue(RHeredocValue heredocValue) {
    // don't analyze heredocvalues
  }

  @Override
  public void visitRLambda(RLambda rLambda) {
    Instruction start = flowBuilder.startNode(rLambda);
    rLambda.acceptChildren(this);
    flowBuilder.addPendingEdge(rLambda, flowBuilder.prevInstruction);
    flowBuilder.prevInstruction = start;
  }
}
