package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A loop: the target of break, next and redo.
 */
public interface RLoopStatement extends RPsiElement {
  RPsiElement getLoopBody();
}
