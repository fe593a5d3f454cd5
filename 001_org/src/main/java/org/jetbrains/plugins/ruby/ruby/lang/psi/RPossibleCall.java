package org.jetbrains.plugins.ruby.ruby.lang.psi;

/**
 * An element that may call a method.
 */
public interface RPossibleCall extends RPsiElement {
}
