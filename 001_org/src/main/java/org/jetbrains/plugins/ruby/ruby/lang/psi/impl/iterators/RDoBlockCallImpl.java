/*
 * Tree node for a call with a do ... end block, taking all its behaviour from RBlockCallImpl.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;

public class RDoBlockCallImpl extends RBlockCallImpl implements RDoBlockCall {
  public RDoBlockCallImpl(@NotNull IElementType type) {
    super(type);
  }
}
