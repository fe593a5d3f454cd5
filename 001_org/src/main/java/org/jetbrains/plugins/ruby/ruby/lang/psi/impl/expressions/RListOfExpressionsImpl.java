/*
 * PSI node for a comma-style list of expressions whose elements are all its RPsiElement children.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RListOfExpressionsImpl extends RPsiElementBase implements RListOfExpressions {
  public RListOfExpressionsImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Child order is kept; RArrayImpl returns this list as the elements of an array literal.
   */
  public List<RPsiElement> getElements() {
    return children(RPsiElement.class);
  }
}
