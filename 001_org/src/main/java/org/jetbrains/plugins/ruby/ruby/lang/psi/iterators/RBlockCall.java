package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

/**
 * A call with a block.
 */
public interface RBlockCall extends RPossibleCall {
  RPossibleCall getCall();

  RCodeBlock getBlock();
}
