package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Expressions separated by commas: call arguments, when values, assignment targets.
 */
public interface RListOfExpressions extends RPsiElement {
  List<RPsiElement> getElements();
}
