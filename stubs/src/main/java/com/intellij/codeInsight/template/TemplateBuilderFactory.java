// Stand-in for the IDE host platform: live templates; this host has no template editing, so the text stays as written.
package com.intellij.codeInsight.template;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class TemplateBuilderFactory {
  private static final TemplateBuilderFactory ourInstance = new TemplateBuilderFactory();

  public static TemplateBuilderFactory getInstance() {
    return ourInstance;
  }

  public TemplateBuilder createTemplateBuilder(PsiElement element) {
    return new TemplateBuilder() {
      public void replaceElement(PsiElement element, TextRange rangeWithinElement, String replacementText) {
      }

      public void replaceElement(PsiElement element, String replacementText) {
      }

      public void run() {
      }
    };
  }
}
