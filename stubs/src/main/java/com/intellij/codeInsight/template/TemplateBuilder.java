// Stand-in for the IDE host platform: the fields a user would tab through after an edit.
package com.intellij.codeInsight.template;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface TemplateBuilder {
  void replaceElement(PsiElement element, TextRange rangeWithinElement, String replacementText);

  void replaceElement(PsiElement element, String replacementText);

  void run();
}
