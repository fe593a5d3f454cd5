package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

/**
 * A node of the Ruby structure view: the children of a container are the classes, modules and
 * methods it holds, and what a subclass adds; a class or module also shows the symbols that the
 * calls in its body define.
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
    final List<StructureViewTreeElement> children = new ArrayList<StructureViewTreeElement>();
    for (RPsiElement element : elements) {
      children.add(createTreeElement(element));
    }
    final Symbol symbol = myElement instanceof RContainer && !(myElement instanceof PsiFile) && myElement.getFileSymbolTree() != null
                          ? findSymbol(myElement.getFileSymbolTree().getRoot()) : null;
    if (symbol != null) {
      for (Symbol child : symbol.getChildren()) {
        if (child.getElement() instanceof RCall) {
          children.add(createCallSymbolElement(child, (RCall)child.getElement()));
        }
      }
    }
    return children.toArray(new StructureViewTreeElement[children.size()]);
  }

  @Nullable
  private Symbol findSymbol(@NotNull Symbol parent) {
    for (Symbol child : parent.getChildren()) {
      final Symbol found = child.getElement() == myElement ? child : findSymbol(child);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * A leaf for a symbol that a call in the class body defines (has_many :comments gives comments
   * and comments=), shown with the icon of the call's type.
   */
  private static StructureViewTreeElement createCallSymbolElement(@NotNull final Symbol symbol, @NotNull final RCall call) {
    final RubyCallType callType = RubyCallTypeRegistry.getInstance().getCallType(call.getCommand());
    final Icon icon = callType != null ? callType.getIcon() : null;
    return new StructureViewTreeElement() {
      public Object getValue() {
        return call;
      }

      public ItemPresentation getPresentation() {
        return new PresentationData(symbol.getName(), null, icon, icon, null);
      }

      public StructureViewTreeElement[] getChildren() {
        return new StructureViewTreeElement[0];
      }
    };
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
