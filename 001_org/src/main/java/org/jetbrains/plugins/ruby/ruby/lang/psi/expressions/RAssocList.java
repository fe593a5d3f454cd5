package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A hash: its key-value pairs.
 */
public interface RAssocList extends RPsiElement {
}
