/*
 * Concrete expression substitution node with no members of its own; RStringLiteralImpl checks for
 * such children and RRegexpLiteralImpl splits its content around them.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RExpressionSubstitutionImpl extends RPsiElementBase implements RExpressionSubstitution {
  public RExpressionSubstitutionImpl(@NotNull IElementType type) {
    super(type);
  }
}
