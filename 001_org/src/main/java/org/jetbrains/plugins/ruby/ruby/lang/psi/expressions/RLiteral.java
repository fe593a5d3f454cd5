package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RLiteral extends RPsiElement {
  /**
   * The text inside the delimiters.
   */
  String getContent();
}
