/*
 * PSI node for a `while` loop that finds its condition and body by child type and sends Ruby
 * visitors to a dedicated visit method. The class stores nothing, so each getter queries the
 * children when it is called.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RWhileStatementImpl extends RPsiElementBase implements RWhileStatement {
  public RWhileStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  @Nullable
  public RCondition getCondition() {
    return child(RCondition.class);
  }

  /**
   * The return type is RPsiElement, yet only an RCompoundStatement child is looked for. The
   * modifier loops differ: they take any child that is not the condition.
   */
  public RPsiElement getLoopBody() {
    return child(RCompoundStatement.class);
  }

  /**
   * Ruby visitors get visitRWhileStatement. Any other PsiElementVisitor goes to the base class
   * handling, so a plain PSI visitor still reaches this node.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRWhileStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
