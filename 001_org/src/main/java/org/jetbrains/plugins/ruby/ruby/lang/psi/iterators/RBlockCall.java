package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A call with a block.
 */
public interface RBlockCall extends RPossibleCall {
  RPsiElement getCall();

  RCodeBlock getBlock();
}
