package org.jetbrains.plugins.ruby.ruby.lang.psi;

/**
 * An element that may call a method: a call, a bare name or constant, or receiver.name.
 */
public interface RPossibleCall extends RPsiElement {
}
