package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A statement with a trailing if, unless, while, until or rescue.
 */
public interface RModifierStatement extends RPsiElement {
}
