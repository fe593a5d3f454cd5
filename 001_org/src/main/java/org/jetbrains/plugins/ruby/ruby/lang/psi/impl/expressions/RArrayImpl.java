/*
 * PSI node for an array literal whose elements come from its single list-of-expressions child.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.tree.IElementType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RArrayImpl extends RPsiElementBase implements RArray {
  public RArrayImpl(@NotNull IElementType type) {
    super(type);
  }

  // the elements are those of the list between the brackets
  public List<RPsiElement> getElements() {
    final RListOfExpressions list = child(RListOfExpressions.class);
    // With no list child, as for an empty literal, this returns Collections.emptyList, which is
    // immutable, so callers must not add to the result.
    return list != null ? list.getElements() : Collections.<RPsiElement>emptyList();
  }
}
