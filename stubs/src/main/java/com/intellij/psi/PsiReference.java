// Stand-in for the IDE host platform: a reference from an element to what it names.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull
  PsiElement getElement();

  /**
   * What the reference names, or null when that is not to be found.
   */
  @Nullable
  PsiElement resolve();
}
