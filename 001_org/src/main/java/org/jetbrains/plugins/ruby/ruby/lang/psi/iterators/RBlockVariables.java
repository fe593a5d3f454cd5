package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The |...| parameters of a block.
 */
public interface RBlockVariables extends RPsiElement {
}
