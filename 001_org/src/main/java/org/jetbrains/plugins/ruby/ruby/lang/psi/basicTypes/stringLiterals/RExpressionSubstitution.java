package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * #{...} in a string.
 */
public interface RExpressionSubstitution extends RPsiElement {
}
