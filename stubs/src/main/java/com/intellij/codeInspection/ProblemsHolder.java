// Stand-in for the IDE host platform: collects the problems that an inspection's visitor finds in a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final PsiFile myFile;
  private final List<ProblemDescriptor> myProblems = new ArrayList<ProblemDescriptor>();

  /**
   * The IDE's ProblemsHolder also takes an inspection manager and an on-the-fly flag; this stub
   * takes only the file.
   */
  public ProblemsHolder(@NotNull PsiFile file) {
    myFile = file;
  }

  @NotNull
  public PsiFile getFile() {
    return myFile;
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String description, LocalQuickFix... fixes) {
    registerProblem(element, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(@NotNull PsiElement element, @NotNull String description, @NotNull ProblemHighlightType highlightType,
                              LocalQuickFix... fixes) {
    myProblems.add(new ProblemDescriptor(element, description, highlightType, fixes));
  }

  @NotNull
  public List<ProblemDescriptor> getResults() {
    return myProblems;
  }
}
