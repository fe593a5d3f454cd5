// Stand-in for the IDE host platform: a white space leaf.
package com.intellij.psi;

public interface PsiWhiteSpace extends PsiElement {
}
