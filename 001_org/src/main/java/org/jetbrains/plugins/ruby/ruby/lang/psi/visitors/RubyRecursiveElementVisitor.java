package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

import com.intellij.psi.PsiElement;

/**
 * A Ruby visitor that goes on into the children of each element.
 */
public class RubyRecursiveElementVisitor extends RubyElementVisitor {
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
