/*
 * PSI node for a sequence of statements. Class, module and object-class nodes return its statement
 * list as their own.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RCompoundStatementImpl extends RPsiElementBase implements RCompoundStatement {
  public RCompoundStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Treats every RPsiElement child as a statement and returns them in child order.
   */
  public List<RPsiElement> getStatements() {
    return children(RPsiElement.class);
  }

  /**
   * Ruby visitors get visitRCompoundStatement; other visitors use the base class handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRCompoundStatement(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
