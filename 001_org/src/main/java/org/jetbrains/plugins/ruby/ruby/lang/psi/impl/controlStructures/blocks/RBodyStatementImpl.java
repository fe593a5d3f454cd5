/*
 * PSI node for a body that can carry exception handling: a main compound statement, rescue
 * clauses, an optional else part and an optional ensure part. Each getter looks up its part by
 * child type when called. Ruby visitors are routed to visitRBodyStatement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBodyStatementImpl extends RPsiElementBase implements RBodyStatement {
  public RBodyStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  public RCompoundStatement getCompoundStatement() {
    return child(RCompoundStatement.class);
  }

  /**
   * Collects all RRescueBlock children, so a body with several rescue clauses yields one entry per
   * clause in child order.
   */
  public List<RRescueBlock> getRescueBlocks() {
    return children(RRescueBlock.class);
  }

  /**
   * Null when the body has no else part. In Ruby that part runs only when nothing was raised in
   * the main statements.
   */
  @Nullable
  public RElseBlock getElseBlock() {
    return child(RElseBlock.class);
  }

  /**
   * Null when the body has no ensure part.
   */
  @Nullable
  public REnsureBlock getEnsureBlock() {
    return child(REnsureBlock.class);
  }

  /**
   * Ruby visitors get visitRBodyStatement; any other visitor falls back to the base class.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBodyStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
