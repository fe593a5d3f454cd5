/*
 * PSI node for a statement repeated by a trailing `until` modifier, as in `body until cond`. It
 * exposes the condition by type and the body as a non-condition child.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RUntilModStatementImpl extends RPsiElementBase implements RUntilModStatement {
  public RUntilModStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Null when no RCondition child is present.
   */
  @Nullable
  public RCondition getCondition() {
    return child(RCondition.class);
  }

  /**
   * Unlike RWhileStatementImpl, any non-condition child counts as the body, not only a compound
   * statement.
   */
  public RPsiElement getLoopBody() {
    return childNotOf(0, RCondition.class);
  }

  /**
   * Ruby visitors get visitRUntilModStatement; other visitors use the base class handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRUntilModStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
