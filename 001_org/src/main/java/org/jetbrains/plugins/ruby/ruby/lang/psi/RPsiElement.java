package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;

/**
 * An element of the Ruby syntax tree.
 */
public interface RPsiElement extends PsiElement {
  /**
   * The symbols declared in the element's file; null outside a Ruby file.
   */
  @Nullable
  FileSymbolTree getFileSymbolTree();

  /**
   * How the element is shown in a structure view: its name, or for a call its text without its
   * block.
   */
  ItemPresentation getPresentation();
}
