/*
 * Case statement node that finds its subject, when cases and else block among its children by
 * kind, and sends Ruby visitors to visitRCaseStatement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RCaseStatementImpl extends RPsiElementBase implements RCaseStatement {
  public RCaseStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Nullable
  public RPsiElement getExpression() {
    // The subject is the first Ruby child that is neither a when case nor an else block; null when
    // every Ruby child is one of those.
    return childNotOf(0, RWhenCase.class, RElseBlock.class);
  }

  public List<RWhenCase> getCases() {
    // All when cases in source order; empty when there are none.
    return children(RWhenCase.class);
  }

  @Nullable
  public RElseBlock getElseCase() {
    // First else block child, or null.
    return child(RElseBlock.class);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRCaseStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
