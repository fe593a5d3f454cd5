package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An instance or class variable.
 */
public interface RField extends RPsiElement {
}
