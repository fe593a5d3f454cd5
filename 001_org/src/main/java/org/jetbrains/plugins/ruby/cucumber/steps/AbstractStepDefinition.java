package org.jetbrains.plugins.ruby.cucumber.steps;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A step definition: the pattern that the steps it defines match, and the element that defines it.
 */
public abstract class AbstractStepDefinition {
  @Nullable private final Pattern myStepPattern;
  private final PsiElement myStepDefElement;

  public AbstractStepDefinition(String stepText, @Nullable Pattern stepPattern, PsiElement stepDefElement, Project project) {
    myStepPattern = stepPattern;
    myStepDefElement = stepDefElement;
  }

  public PsiElement getElement() {
    return myStepDefElement;
  }

  public abstract List<String> getVariableNames();

  /**
   * Whether the whole step text matches the definition's pattern; a definition without a pattern matches none.
   */
  public boolean matches(String stepText) {
    return myStepPattern != null && new Perl5Matcher().matches(stepText, myStepPattern);
  }
}
