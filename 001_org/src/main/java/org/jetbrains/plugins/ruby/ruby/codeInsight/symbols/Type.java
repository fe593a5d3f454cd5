package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

/**
 * The kinds of symbols a Ruby file declares.
 */
public enum Type {
  CLASS, MODULE, METHOD
}
