// Stand-in for the IDE host platform: is told of changes to syntax trees: files and folders added or removed, and
// files whose text changed.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiTreeChangeListener {
  void childAdded(@NotNull PsiTreeChangeEvent event);

  void childRemoved(@NotNull PsiTreeChangeEvent event);

  void childReplaced(@NotNull PsiTreeChangeEvent event);

  void childMoved(@NotNull PsiTreeChangeEvent event);

  void childrenChanged(@NotNull PsiTreeChangeEvent event);
}
