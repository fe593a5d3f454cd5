/*
 * Method definitions as named scope holders.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;

/**
 * A method definition.
 */
public interface RMethod extends ScopeHolder {
  /**
   * Displayed by RPsiElementBase.getPresentation as the name of a method node.
   */
  String getName();
}
