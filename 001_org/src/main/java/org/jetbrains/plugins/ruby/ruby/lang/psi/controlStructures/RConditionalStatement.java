package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A statement that takes a branch by a condition.
 */
public interface RConditionalStatement extends RPsiElement {
}
