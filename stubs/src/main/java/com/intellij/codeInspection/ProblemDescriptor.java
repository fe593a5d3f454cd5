// Stand-in for the IDE host platform: a problem an inspection found: where, its text, how it is shown and its fixes.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public class ProblemDescriptor {
  private final PsiElement myElement;
  private final String myDescription;
  private final ProblemHighlightType myHighlightType;
  private final LocalQuickFix[] myFixes;

  public ProblemDescriptor(@NotNull PsiElement element, @NotNull String description, @NotNull ProblemHighlightType highlightType,
                           @NotNull LocalQuickFix[] fixes) {
    myElement = element;
    myDescription = description;
    myHighlightType = highlightType;
    myFixes = fixes;
  }

  @NotNull
  public PsiElement getPsiElement() {
    return myElement;
  }

  @NotNull
  public String getDescriptionTemplate() {
    return myDescription;
  }

  @NotNull
  public ProblemHighlightType getHighlightType() {
    return myHighlightType;
  }

  @NotNull
  public LocalQuickFix[] getFixes() {
    return myFixes;
  }
}
