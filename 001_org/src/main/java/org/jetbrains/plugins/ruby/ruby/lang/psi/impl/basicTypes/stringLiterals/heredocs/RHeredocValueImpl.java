/*
 * Heredoc body node with no getters of its own and the kind of value
 * RHeredocIdImpl.setHeredocValue stores; Ruby visitors go to visitRHeredocValue.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RHeredocValueImpl extends RPsiElementBase implements RHeredocValue {
  public RHeredocValueImpl(@NotNull IElementType type) {
    super(type);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Any other visitor falls back to the inherited accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRHeredocValue(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
