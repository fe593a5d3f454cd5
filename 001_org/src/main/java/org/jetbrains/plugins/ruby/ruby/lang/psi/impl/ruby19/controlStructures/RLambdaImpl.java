/*
 * Tree node for a ->(args) { body } lambda literal. Its accept gives Ruby visitors the typed
 * visitRLambda callback and sends any other visitor to the base element's accept.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.ruby19.controlStructures;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RLambdaImpl extends RPsiElementBase implements RLambda {
  public RLambdaImpl(@NotNull IElementType type) {
    super(type);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRLambda(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
