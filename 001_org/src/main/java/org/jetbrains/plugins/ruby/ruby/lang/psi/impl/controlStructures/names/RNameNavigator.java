/*
 * Static helper that moves from a constant up to the qualified-name node containing it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RNameNavigator {
  /**
   * Private so that the class is used only through its static method.
   */
  private RNameNavigator() {
  }

  /**
   * The qualified name (A::B) that the constant is a part of, or null.
   */
  @Nullable
  public static RPsiElement getRName(final RConstant constant) {
    // Only a direct parent whose node type is COLON_REFERENCE is returned, cast to RPsiElement. A
    // constant with no parent, or with a parent of any other type, gives null.
    final PsiElement parent = constant.getParent();
    return parent != null && parent.getNode().getElementType() == RubyElementTypes.COLON_REFERENCE ? (RPsiElement)parent : null;
  }
}
