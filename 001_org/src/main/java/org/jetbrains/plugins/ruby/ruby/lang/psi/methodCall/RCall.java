package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import java.util.List;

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

  /**
   * The name of the method called.
   */
  @Nullable
  String getCommand();

  /**
   * The arguments, a hash written without braces as its key-value pairs.
   */
  List<RPsiElement> getArguments();

  @Nullable
  RubyCallType getCallType();
}
