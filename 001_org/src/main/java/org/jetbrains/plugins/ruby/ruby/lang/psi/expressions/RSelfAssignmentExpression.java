/*
 * Besides the object and the possibly null value, getOperationType returns the operator's element
 * type, which tells "x += 1" apart from "x ||= 1".
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An operator assignment such as "x += 1" or "x ||= 1".
 */
public interface RSelfAssignmentExpression extends RPsiElement {
  RPsiElement getObject();

  @Nullable
  RPsiElement getValue();

  IElementType getOperationType();
}
