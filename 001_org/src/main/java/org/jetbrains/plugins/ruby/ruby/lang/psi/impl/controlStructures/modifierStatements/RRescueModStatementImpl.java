/*
 * PSI node for `stmt rescue fallback`. Neither part has a distinct node type, so the two are told
 * apart only by their position among the RPsiElement children.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RRescueModStatementImpl extends RPsiElementBase implements RRescueModStatement {
  public RRescueModStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Position 0 among RPsiElement children: the statement whose failure triggers the fallback.
   */
  public RPsiElement getStatement() {
    return childAt(RPsiElement.class, 0);
  }

  /**
   * Position 1 among RPsiElement children: the fallback expression. Null when the node holds only
   * one such child.
   */
  @Nullable
  public RPsiElement getRescueStatement() {
    return childAt(RPsiElement.class, 1);
  }

  /**
   * Ruby visitors get visitRRescueModStatement; other visitors use the base class handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRRescueModStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
