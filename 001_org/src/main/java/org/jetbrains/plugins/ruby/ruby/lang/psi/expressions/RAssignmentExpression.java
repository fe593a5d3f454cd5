/*
 * An assignment node: getObject gives the assigned-to element and getValue the assigned
 * expression, which may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RAssignmentExpression extends RPsiElement {
  RPsiElement getObject();

  @Nullable
  RPsiElement getValue();
}
