package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * The type of a Ruby syntax tree node: it creates the node's PSI element. Text of the node that no
 * child covers is one token of the leaf type when there is one (names, literals), else it is split
 * into Ruby tokens.
 */
public class RubyElementType extends IElementType {
  private final Class<? extends TreeElement> myPsiClass;
  private final IElementType myLeafType;

  public RubyElementType(@NotNull String debugName, @NotNull Class<? extends TreeElement> psiClass, @Nullable IElementType leafType) {
    super(debugName, RubyLanguage.INSTANCE);
    myPsiClass = psiClass;
    myLeafType = leafType;
  }

  public RubyElementType(@NotNull String debugName, @NotNull Class<? extends TreeElement> psiClass) {
    this(debugName, psiClass, null);
  }

  @Nullable
  public IElementType getLeafType() {
    return myLeafType;
  }

  /**
   * Whether nodes of this type are Ruby elements of their own: every node type of this tree is.
   */
  public boolean isSignificantRubyPsiElement() {
    return true;
  }

  @NotNull
  public TreeElement createPsi() {
    try {
      return myPsiClass.getConstructor(IElementType.class).newInstance(this);
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot create " + myPsiClass.getName(), e);
    }
  }
}
