/*
 * Tree node for a bare name: a local variable, a parameter or a method called without a receiver.
 * Its name and possible command are both its source text. The call flag is stored state set
 * through setCall, not derived from the tree.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RIdentifierImpl extends RPsiElementBase implements RIdentifier {
  /**
   * Defaults to false, so the name reads as a variable until setCall(true) marks it.
   */
  private boolean myCall;

  public RIdentifierImpl(@NotNull IElementType type) {
    super(type);
  }

  public String getName() {
    return getText();
  }

  /**
   * Whether the name calls a method: it is no local variable there.
   */
  public boolean isCall() {
    return myCall;
  }

  public String getPossibleCommand() {
    return getName();
  }

  public void setCall(boolean call) {
    myCall = call;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRIdentifier(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
