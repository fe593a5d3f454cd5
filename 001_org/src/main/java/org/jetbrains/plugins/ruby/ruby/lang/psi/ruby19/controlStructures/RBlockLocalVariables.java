package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The block-local variables after ";" in |...|.
 */
public interface RBlockLocalVariables extends RPsiElement {
}
