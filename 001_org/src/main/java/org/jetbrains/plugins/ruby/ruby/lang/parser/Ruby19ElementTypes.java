package org.jetbrains.plugins.ruby.ruby.lang.parser;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

/**
 * Node types of Ruby 1.9 syntax.
 */
public interface Ruby19ElementTypes {
  // the key of a key: value pair; this tree keeps such a key with its colon in one symbol
  RubyElementType ASSOC_KEY = new RubyElementType("ASSOC_KEY", RPsiElementBase.class);
}
