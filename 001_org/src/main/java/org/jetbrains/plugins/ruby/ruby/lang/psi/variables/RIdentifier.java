package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

/**
 * A local variable, parameter or a method called by its bare name.
 */
public interface RIdentifier extends RPossibleCall {
  String getName();
}
