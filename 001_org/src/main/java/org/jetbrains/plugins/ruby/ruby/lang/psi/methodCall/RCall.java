package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

/**
 * A method call with arguments.
 */
public interface RCall extends RPossibleCall, RAbstractCall {
  RPsiElement getPsiCommand();

  RListOfExpressions getCallArguments();

  @Nullable
  RubyCallType getCallType();
}
