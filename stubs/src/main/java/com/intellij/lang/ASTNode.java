// Stand-in for the IDE host platform: a node of the syntax tree (here the same object as its PSI element).
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ASTNode {
  @NotNull
  IElementType getElementType();

  PsiElement getPsi();

  @Nullable
  ASTNode getTreeParent();

  @Nullable
  ASTNode getTreeNext();

  @Nullable
  ASTNode getTreePrev();

  @Nullable
  ASTNode getFirstChildNode();

  @NotNull
  ASTNode[] getChildren(@Nullable TokenSet filter);

  String getText();

  boolean textContains(char c);

  TextRange getTextRange();

  int getStartOffset();
}
