/*
 * Every child lookup scans getChildren in order with Class.isInstance, so results follow child
 * order and each call costs a pass over the children. getPresentation picks a display name by node
 * kind, and getFileSymbolTree wraps the containing file.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;

/**
 * The base of the Ruby PSI classes, and the class of nodes with no getters of their own. The
 * getters find children by their kind.
 */
public class RPsiElementBase extends TreeElement implements RPsiElement {
  public RPsiElementBase(@NotNull IElementType type) {
    super(type);
  }

  /**
   * A new FileSymbolTree is built on each call; the result is null when the containing file is not
   * an RContainer.
   */
  @Nullable
  public FileSymbolTree getFileSymbolTree() {
    final PsiFile file = getContainingFile();
    return file instanceof RContainer ? new FileSymbolTree((RContainer)file) : null;
  }

  /**
   * Checks run in order and the first match wins: file name, method name, a block call's call
   * text, FileSymbolTree.getDeclaredName for other containers, else the node's text.
   */
  public ItemPresentation getPresentation() {
    final String name;
    if (this instanceof PsiFile) {
      name = ((PsiFile)this).getName();
    }
    else if (this instanceof RMethod) {
      name = ((RMethod)this).getName();
    }
    else if (this instanceof RBlockCall) {
      name = ((RBlockCall)this).getCall().getText();
    }
    else if (this instanceof RContainer) {
      name = FileSymbolTree.getDeclaredName(this);
    }
    else {
      name = getText();
    }
    return new PresentationData(name, null, null, null, null);
  }

  @Nullable
  protected <T> T child(Class<T> aClass) {
    return childAt(aClass, 0);
  }

  // the child of that kind with that index among them
  @Nullable
  protected <T> T childAt(Class<T> aClass, int index) {
    for (PsiElement child : getChildren()) {
      // The post-decrement counts matches only: for children [A, B, A] and index 1, the first A
      // lowers index to 0, B is skipped, and the second A is returned; a negative index never
      // reaches 0 and gives null.
      if (aClass.isInstance(child) && index-- == 0) {
        return aClass.cast(child);
      }
    }
    return null;
  }

  @NotNull
  protected <T> List<T> children(Class<T> aClass) {
    final List<T> result = new ArrayList<T>();
    for (PsiElement child : getChildren()) {
      if (aClass.isInstance(child)) {
        result.add(aClass.cast(child));
      }
    }
    return result;
  }

  // the Ruby child with that index among those of none of the excluded kinds
  @Nullable
  protected RPsiElement childNotOf(int index, Class... excluded) {
    for (RPsiElement child : children(RPsiElement.class)) {
      boolean skip = false;
      for (Class aClass : excluded) {
        // Once an excluded kind matches, skip stays true; with no excluded kinds every Ruby child
        // counts, as in childAt(RPsiElement.class, index).
        skip |= aClass.isInstance(child);
      }
      if (!skip && index-- == 0) {
        return child;
      }
    }
    return null;
  }
}
