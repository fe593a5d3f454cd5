// Stand-in for the IDE host platform: a syntax tree listener that ignores every change it does not override.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiTreeChangeAdapter implements PsiTreeChangeListener {
  public void childAdded(@NotNull PsiTreeChangeEvent event) {
  }

  public void childRemoved(@NotNull PsiTreeChangeEvent event) {
  }

  public void childReplaced(@NotNull PsiTreeChangeEvent event) {
  }

  public void childMoved(@NotNull PsiTreeChangeEvent event) {
  }

  public void childrenChanged(@NotNull PsiTreeChangeEvent event) {
  }
}
