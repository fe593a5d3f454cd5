package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A node of the Ruby structure view: the children of a container are the classes, modules and
 * methods it holds, and what a subclass adds.
 */
public class RubyStructureViewElement implements StructureViewTreeElement {
  private final RPsiElement myElement;

  public RubyStructureViewElement(RPsiElement element) {
    myElement = element;
  }

  public RPsiElement getValue() {
    return myElement;
  }

  public ItemPresentation getPresentation() {
    return myElement.getPresentation();
  }

  public StructureViewTreeElement[] getChildren() {
    final List<RPsiElement> elements = new ArrayList<RPsiElement>();
    for (RPsiElement child : getElementPsiChildren()) {
      processPsiChild(child, elements);
    }
    final StructureViewTreeElement[] children = new StructureViewTreeElement[elements.size()];
    for (int i = 0; i < children.length; i++) {
      children[i] = createTreeElement(elements.get(i));
    }
    return children;
  }

  protected List<? extends RPsiElement> getElementPsiChildren() {
    return myElement instanceof RContainer ? ((RContainer)myElement).getStatements() : Collections.<RPsiElement>emptyList();
  }

  /**
   * Adds the child to the list when it shows in the view (a class, module or method).
   *
   * @return whether the child was handled
   */
  protected boolean processPsiChild(@NotNull RPsiElement psiChild, @NotNull List<RPsiElement> elementList) {
    if (psiChild instanceof RContainer || psiChild instanceof RMethod) {
      elementList.add(psiChild);
      return true;
    }
    return false;
  }

  protected RubyStructureViewElement createTreeElement(@NotNull RPsiElement element) {
    return new RubyStructureViewElement(element);
  }
}
