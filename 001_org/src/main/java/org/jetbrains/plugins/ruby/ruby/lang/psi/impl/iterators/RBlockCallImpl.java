/*
 * PSI node for a call followed by a code block. It exposes the inner call and the block by child
 * type, always reports itself as a call, and takes its command name from RubyPsiUtil.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBlockCallImpl extends RPsiElementBase implements RBlockCall {
  public RBlockCallImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * The call part before the block, found as the RPossibleCall child.
   */
  public RPossibleCall getCall() {
    return child(RPossibleCall.class);
  }

  /**
   * The attached block, found as the RCodeBlock child.
   */
  public RCodeBlock getBlock() {
    return child(RCodeBlock.class);
  }

  /**
   * Returns true unconditionally, regardless of what the inner call reports.
   */
  public boolean isCall() {
    return true;
  }

  /**
   * Computed by RubyPsiUtil.getCommandName from this node on each call, not from getCall.
   */
  public String getPossibleCommand() {
    return RubyPsiUtil.getCommandName(this);
  }

  /**
   * Ruby visitors get visitRBlockCall; other visitors use the base class handling.
   */
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBlockCall(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
