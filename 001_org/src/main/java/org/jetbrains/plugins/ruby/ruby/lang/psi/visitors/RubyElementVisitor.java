/*
 * Base visitor for Ruby trees, with one typed callback per node kind. Element nodes such as
 * RCallImpl call the matching method from accept when the visitor is a RubyElementVisitor, and
 * call the base accept otherwise. A subclass overrides only the kinds it needs. Because every
 * default forwards to visitElement, where a subclass such as the recursive visitor descends into
 * children, an override that does not call super stops that descent for its node.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

/**
 * The Ruby visitor base: each Ruby element calls back the visit method of its kind, which goes on to
 * visitElement unless overridden.
 */
public class RubyElementVisitor extends PsiElementVisitor {
  /**
   * Handles the full if statement. The trailing modifier form has a callback of its own,
   * visitRIfModStatement.
   */
  public void visitRIfStatement(RIfStatement ifStatement) {
    visitElement(ifStatement);
  }

  public void visitRUnlessStatement(RUnlessStatement unlessStatement) {
    visitElement(unlessStatement);
  }

  /**
   * Handles the block form of while. The modifier form goes to visitRWhileModStatement instead.
   */
  public void visitRWhileStatement(RWhileStatement whileStatement) {
    visitElement(whileStatement);
  }

  public void visitRUntilStatement(RUntilStatement untilStatement) {
    visitElement(untilStatement);
  }

  /**
   * Handles for loops only. Calls with blocks arrive through visitRBlockCall.
   */
  public void visitRForStatement(RForStatement forStatement) {
    visitElement(forStatement);
  }

  public void visitRCaseStatement(RCaseStatement caseStatement) {
    visitElement(caseStatement);
  }

  /**
   * break, next, redo, retry and return each have a callback of their own, so overriding one
   * leaves the others on the default path.
   */
  public void visitRBreakStatement(RBreakStatement breakStatement) {
    visitElement(breakStatement);
  }

  public void visitRNextStatement(RNextStatement nextStatement) {
    visitElement(nextStatement);
  }

  public void visitRRedoStatement(RRedoStatement redoStatement) {
    visitElement(redoStatement);
  }

  public void visitRRetryStatement(RRetryStatement retryStatement) {
    visitElement(retryStatement);
  }

  public void visitRReturnStatement(RReturnStatement returnStatement) {
    visitElement(returnStatement);
  }

  /**
   * Handles a sequence of statements, the kind that RCodeBlock.getCompoundStatement returns.
   */
  public void visitRCompoundStatement(RCompoundStatement compoundStatement) {
    visitElement(compoundStatement);
  }

  public void visitRBodyStatement(RBodyStatement bodyStatement) {
    visitElement(bodyStatement);
  }

  public void visitRIfModStatement(RIfModStatement ifModStatement) {
    visitElement(ifModStatement);
  }

  public void visitRUnlessModStatement(RUnlessModStatement unlessModStatement) {
    visitElement(unlessModStatement);
  }

  public void visitRWhileModStatement(RWhileModStatement whileModStatement) {
    visitElement(whileModStatement);
  }

  public void visitRUntilModStatement(RUntilModStatement untilModStatement) {
    visitElement(untilModStatement);
  }

  /**
   * Handles the rescue modifier form, with the expression first and the fallback after rescue.
   */
  public void visitRRescueModStatement(RRescueModStatement rescueModStatement) {
    visitElement(rescueModStatement);
  }

  public void visitRAssignmentExpression(RAssignmentExpression assignmentExpression) {
    visitElement(assignmentExpression);
  }

  public void visitRSelfAssignmentExpression(RSelfAssignmentExpression selfAssignmentExpression) {
    visitElement(selfAssignmentExpression);
  }

  public void visitRBinaryExpression(RBinaryExpression binaryExpression) {
    visitElement(binaryExpression);
  }

  public void visitRTernaryExpression(RTernaryExpression ternaryExpression) {
    visitElement(ternaryExpression);
  }

  /**
   * The heredoc start marker and the heredoc body are separate nodes, and each gets its own
   * callback.
   */
  public void visitRHeredocId(RHeredocId heredocId) {
    visitElement(heredocId);
  }

  public void visitRHeredocValue(RHeredocValue heredocValue) {
    visitElement(heredocValue);
  }

  /**
   * RDoBlockCall is a subtype of RBlockCall, so this parameter type also admits do ... end block
   * calls.
   */
  public void visitRBlockCall(RBlockCall blockCall) {
    visitElement(blockCall);
  }

  /**
   * Called by RLambdaImpl.accept for ->(args) { body } literals.
   */
  public void visitRLambda(RLambda lambda) {
    visitElement(lambda);
  }

  /**
   * The parameter type is the general RStringLiteral.
   */
  public void visitRDStringLiteral(RStringLiteral literal) {
    visitElement(literal);
  }

  /**
   * Called by RCallImpl.accept for every call node, whatever its command.
   */
  public void visitRCall(RCall call) {
    visitElement(call);
  }

  /**
   * Called by RIdentifierImpl.accept whether the name is a variable or a call. Use isCall to tell
   * the two apart.
   */
  public void visitRIdentifier(RIdentifier identifier) {
    visitElement(identifier);
  }

  /**
   * Called by RConstantImpl.accept. isDeclaration and isCall tell a declaring constant from a use
   * or a call.
   */
  public void visitRConstant(RConstant constant) {
    visitElement(constant);
  }

  /**
   * Called by RInstanceVariableImpl.accept.
   */
  public void visitRInstanceVariable(RInstanceVariable instanceVariable) {
    visitElement(instanceVariable);
  }

  /**
   * Called by RClassVariableImpl.accept.
   */
  public void visitRClassVariable(RClassVariable classVariable) {
    visitElement(classVariable);
  }
}
