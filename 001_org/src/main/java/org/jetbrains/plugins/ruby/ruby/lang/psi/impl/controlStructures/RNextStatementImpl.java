/*
 * Next statement node: getLoop delegates to RubyPsiUtil.getEnclosingLoop each time, and
 * RubyElementVisitor instances get visitRNextStatement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RNextStatementImpl extends RPsiElementBase implements RNextStatement {
  public RNextStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Nullable
  public RLoopStatement getLoop() {
    // Shares the lookup used by the break and redo nodes; nothing is stored, and null is a valid
    // answer.
    return RubyPsiUtil.getEnclosingLoop(this);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Other visitors go through the inherited accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRNextStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
