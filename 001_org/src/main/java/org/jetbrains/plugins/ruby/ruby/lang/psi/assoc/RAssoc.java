package org.jetbrains.plugins.ruby.ruby.lang.psi.assoc;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A key-value pair of a hash.
 */
public interface RAssoc extends RPsiElement {
}
