package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;

/**
 * An element of the Ruby syntax tree.
 */
public interface RPsiElement extends PsiElement {
}
