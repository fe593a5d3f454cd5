/*
 * Retry statement node whose getRetryContext delegates to RubyPsiUtil.getRetryContext on each
 * call; unlike break, next and redo, it returns a general RPsiElement, not an RLoopStatement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRetryStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RRetryStatementImpl extends RPsiElementBase implements RRetryStatement {
  public RRetryStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Nullable
  public RPsiElement getRetryContext() {
    // Computed fresh on each call and may be null.
    return RubyPsiUtil.getRetryContext(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only RubyElementVisitor instances reach visitRRetryStatement; others use the inherited
    // dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRRetryStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
