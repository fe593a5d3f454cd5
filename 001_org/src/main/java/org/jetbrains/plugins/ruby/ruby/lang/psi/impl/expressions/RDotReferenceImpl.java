/*
 * PSI node for a `receiver.name` reference that always reports itself as a call. It takes its
 * command name from RubyPsiUtil.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

/**
 * receiver.name: the receiver and the name called on it.
 */
public class RDotReferenceImpl extends RPsiElementBase implements RPossibleCall {
  public RDotReferenceImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Returns true for every dot reference, whether or not arguments follow.
   */
  public boolean isCall() {
    return true;
  }

  /**
   * The name is computed by RubyPsiUtil.getCommandName from this node on each call.
   */
  public String getPossibleCommand() {
    return RubyPsiUtil.getCommandName(this);
  }
}
