/*
 * PSI node for an indexing expression; it adds only its element type to the base class.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RArrayIndexingImpl extends RPsiElementBase implements RArrayIndexing {
  public RArrayIndexingImpl(@NotNull IElementType type) {
    super(type);
  }
}
