package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A local variable, parameter or a method called by its bare name.
 */
public interface RIdentifier extends RPsiElement {
  String getName();
}
