package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The superclass expression of a class.
 */
public interface RSuperClass extends RPsiElement {
}
