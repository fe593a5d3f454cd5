/*
 * Unless statement node that picks its condition, then block and else block out of its children by
 * kind, taking the first of each, and sends Ruby visitors to visitRUnlessStatement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RUnlessStatementImpl extends RPsiElementBase implements RUnlessStatement {
  public RUnlessStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Nullable
  public RCondition getCondition() {
    // First RCondition child; null if absent.
    return child(RCondition.class);
  }

  public RCompoundStatement getThenBlock() {
    // The first compound statement child, found by kind, not by position.
    return child(RCompoundStatement.class);
  }

  @Nullable
  public RElseBlock getElseBlock() {
    // Null when no else block child exists.
    return child(RElseBlock.class);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Any other visitor uses the inherited accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRUnlessStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
