/*
 * Return statement node that treats every Ruby child as a return value and sends Ruby visitors to
 * visitRReturnStatement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RReturnStatementImpl extends RPsiElementBase implements RReturnStatement {
  public RReturnStatementImpl(@NotNull IElementType type) {
    super(type);
  }

  public List<RPsiElement> getReturnValues() {
    // A fresh list in child order: one entry per direct Ruby child, and empty for a return with no
    // Ruby children.
    return children(RPsiElement.class);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRReturnStatement(this);
    }
    else {
      // Other visitors use the inherited accept.
      super.accept(visitor);
    }
  }
}
