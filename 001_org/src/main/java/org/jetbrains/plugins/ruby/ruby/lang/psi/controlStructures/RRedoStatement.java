/*
 * A redo statement; getLoop gives the loop it repeats, or null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RRedoStatement extends RPsiElement {
  @Nullable
  RLoopStatement getLoop();
}
