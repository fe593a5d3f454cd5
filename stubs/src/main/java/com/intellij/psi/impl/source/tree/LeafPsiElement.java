// Stand-in for the IDE host platform: a token of a syntax tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class LeafPsiElement extends TreeElement {
  public LeafPsiElement(@NotNull IElementType type) {
    super(type);
  }
}
