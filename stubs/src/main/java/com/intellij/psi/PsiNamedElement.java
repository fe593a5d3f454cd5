// Stand-in for the IDE host platform: a PSI element with a name.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public interface PsiNamedElement extends PsiElement {
  String getName();

  PsiElement setName(@NotNull String name) throws IncorrectOperationException;
}
