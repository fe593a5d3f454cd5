/*
 * Constant name in code that may also act as a method call.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

public interface RConstant extends RPossibleCall {
  boolean isDeclaration();
}
