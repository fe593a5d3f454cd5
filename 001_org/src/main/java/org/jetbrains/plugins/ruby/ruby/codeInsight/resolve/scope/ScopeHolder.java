package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An element with a scope of local variables of its own: a file, class, module or method.
 */
public interface ScopeHolder extends RPsiElement {
}
