/*
 * A Ruby PSI element type that adds no methods to RPsiElement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RRescueBlock extends RPsiElement {
}
