/*
 * Block parameter list, giving the declared parameters back as identifier nodes.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import java.util.List;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The |...| parameters of a block.
 */
public interface RBlockVariables extends RPsiElement {
  List<RIdentifier> getVariables();
}
