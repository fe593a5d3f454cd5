// Stand-in for the IDE host platform: visits elements; accept() calls back the visit method of the element's kind.
package com.intellij.psi;

public abstract class PsiElementVisitor {
  public void visitElement(PsiElement element) {
  }

  public void visitFile(PsiFile file) {
    visitElement(file);
  }
}
