package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

/**
 * A name a file declares, of a kind, with the element that declares it and the symbols declared inside it.
 */
public class Symbol {
  private final String myName;
  private final Type myType;
  private final PsiElement myElement;
  private final List<Symbol> myChildren = new ArrayList<Symbol>();

  public Symbol(@NotNull final String name, @NotNull final Type type, @Nullable final PsiElement element) {
    myName = name;
    myType = type;
    myElement = element;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public Type getType() {
    return myType;
  }

  @Nullable
  public PsiElement getElement() {
    return myElement;
  }

  @NotNull
  public List<Symbol> getChildren() {
    return myChildren;
  }

  /**
   * The child of that name with one of the kinds, or null.
   */
  @Nullable
  public Symbol findChild(@NotNull final String name, @NotNull final Type... types) {
    for (Symbol child : myChildren) {
      for (Type type : types) {
        if (child.myName.equals(name) && child.myType == type) {
          return child;
        }
      }
    }
    return null;
  }
}
