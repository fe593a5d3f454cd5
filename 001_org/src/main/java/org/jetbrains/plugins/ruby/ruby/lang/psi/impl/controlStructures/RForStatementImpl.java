/*
 * For loop node whose variable and iterated expression are its first two Ruby children by
 * position, whose body is its first RCompoundStatement child, and whose Ruby visitors go to
 * visitRForStatement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RForStatementImpl extends RPsiElementBase implements RForStatement {
  public RForStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  public RPsiElement getVariable() {
    // Positional: any Ruby child placed before the variable would shift both this and
    // getExpression.
    return childAt(RPsiElement.class, 0);
  }

  @Nullable
  public RPsiElement getExpression() {
    return childAt(RPsiElement.class, 1);
  }

  public RCompoundStatement getBody() {
    return child(RCompoundStatement.class);
  }

  public RPsiElement getLoopBody() {
    // The loop contract's body is the same compound statement that getBody returns.
    return getBody();
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRForStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
