/*
 * Heredoc id node holding a link to its RHeredocValue that is set from outside through
 * setHeredocValue rather than found among its children; Ruby visitors go to visitRHeredocId.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RHeredocIdImpl extends RPsiElementBase implements RHeredocId {
  /**
   * Null until setHeredocValue runs; a plain field with no synchronization, and setting null
   * clears it.
   */
  private RHeredocValue myHeredocValue;

  public RHeredocIdImpl(@NotNull IElementType type) {
    super(type);
  }

  @Nullable
  public RHeredocValue getHeredocValue() {
    return myHeredocValue;
  }

  public void setHeredocValue(RHeredocValue heredocValue) {
    myHeredocValue = heredocValue;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Ruby visitors take the inherited dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRHeredocId(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
