/*
 * Tree node for an instance variable. Its accept gives Ruby visitors the typed
 * visitRInstanceVariable callback and passes any other visitor on to the base element's accept.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.fields;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RInstanceVariableImpl extends RPsiElementBase implements RInstanceVariable {
  public RInstanceVariableImpl(@NotNull IElementType type) {
    super(type);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRInstanceVariable(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
