package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The object of "class << obj", or the receiver of "def obj.name".
 */
public interface RClassObject extends RPsiElement {
}
