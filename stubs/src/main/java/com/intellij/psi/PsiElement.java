// Stand-in for the IDE host platform: an element of a file's syntax tree.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @Nullable
  PsiElement getParent();

  @NotNull
  PsiElement[] getChildren();

  @Nullable
  PsiElement getFirstChild();

  @Nullable
  PsiElement getLastChild();

  @Nullable
  PsiElement getNextSibling();

  @Nullable
  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  Project getProject();

  TextRange getTextRange();

  int getTextOffset();

  String getText();

  ASTNode getNode();

  void accept(@NotNull PsiElementVisitor visitor);

  void acceptChildren(@NotNull PsiElementVisitor visitor);

  @Nullable
  <T> T getUserData(@NotNull Key<T> key);

  <T> void putUserData(@NotNull Key<T> key, @Nullable T value);

  /**
   * Whether the element's file still exists.
   */
  default boolean isValid() {
    final PsiFile file = getContainingFile();
    return file == null || file.getVirtualFile() == null || file.getVirtualFile().isValid();
  }
}
