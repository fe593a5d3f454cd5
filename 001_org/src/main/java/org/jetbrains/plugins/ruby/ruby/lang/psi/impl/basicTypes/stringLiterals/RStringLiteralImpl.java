/*
 * String literal node that reports whether it has expression substitution children, takes its
 * content from RubyPsiUtil.getElementText, and sends Ruby visitors to visitRDStringLiteral.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RStringLiteralImpl extends RPsiElementBase implements RStringLiteral {
  public RStringLiteralImpl(@NotNull IElementType type) {
    super(type);
  }

  public boolean hasExpressionSubstitutions() {
    // True once any RExpressionSubstitution child exists; the scan stops at the first one.
    return child(RExpressionSubstitution.class) != null;
  }

  public String getContent() {
    // RRegexpLiteralImpl overrides this with its own delimiter stripping.
    return RubyPsiUtil.getElementText(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Other visitors fall back to the inherited dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRDStringLiteral(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
