/*
 * Sends each problem that a subclass visitor finds to the ProblemsHolder given at construction.
 * The three overloads differ only in passing a highlight type or quick fixes.
 */
package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * The base of the visitors of Ruby inspections: what they find goes to the inspection's problems holder.
 */
public class RubyInspectionVisitor extends RubyElementVisitor {
  private final ProblemsHolder myHolder;

  public RubyInspectionVisitor(ProblemsHolder holder) {
    myHolder = holder;
  }

  /**
   * GENERIC_ERROR_OR_WARNING takes its severity from the inspection's own level.
   */
  protected void registerProblem(PsiElement where, String message) {
    registerProblem(where, message, ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
  }

  protected void registerProblem(PsiElement where, String message, ProblemHighlightType highlightType) {
    myHolder.registerProblem(where, message, highlightType);
  }

  /**
   * Public, unlike the other two; it passes quick fixes and no highlight type.
   */
  public void registerProblem(PsiElement where, String message, LocalQuickFix... fixes) {
    myHolder.registerProblem(where, message, fixes);
  }
}
