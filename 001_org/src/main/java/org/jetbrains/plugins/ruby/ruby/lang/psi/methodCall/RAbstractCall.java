package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RAbstractCall extends RPsiElement {
  /**
   * The element the call is written as.
   */
  @NotNull
  PsiElement getCallElement();

  /**
   * The values of the arguments that have one: symbols' names, strings without interpolation, and
   * the keys of key-value pairs.
   */
  @NotNull
  List<String> getEvaluatedCallArguments();
}
