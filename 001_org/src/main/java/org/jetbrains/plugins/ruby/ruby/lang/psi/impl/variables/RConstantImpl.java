/*
 * Tree node for a constant name, which may also stand for a method call. Whether it declares the
 * constant is a flag set from outside through setDeclaration. Whether it is a call is worked out
 * on each request from where it stands, through RubyPsiUtil.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RConstantImpl extends RPsiElementBase implements RConstant {
  /**
   * Stays false until setDeclaration is called, because the node never computes it itself.
   */
  private boolean myDeclaration;

  public RConstantImpl(@NotNull IElementType type) {
    super(type);
  }

  public boolean isDeclaration() {
    return myDeclaration;
  }

  /**
   * A constant calls a method only as the command of a call.
   */
  public boolean isCall() {
    return RubyPsiUtil.isExplicitCall(this);
  }

  public String getPossibleCommand() {
    // The whole source text of the node is taken as the command name.
    return getText();
  }

  public void setDeclaration(boolean declaration) {
    myDeclaration = declaration;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRConstant(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
