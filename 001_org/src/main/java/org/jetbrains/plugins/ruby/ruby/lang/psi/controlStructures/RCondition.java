package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The condition of an if, elsif, unless, loop or ternary, wrapping its expression.
 */
public interface RCondition extends RPsiElement {
}
