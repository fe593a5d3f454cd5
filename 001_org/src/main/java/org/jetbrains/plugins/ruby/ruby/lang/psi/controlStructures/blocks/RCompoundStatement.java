/*
 * A run of statements, as found in then blocks, loop bodies and when bodies.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A sequence of statements.
 */
public interface RCompoundStatement extends RPsiElement {
  List<RPsiElement> getStatements();
}
