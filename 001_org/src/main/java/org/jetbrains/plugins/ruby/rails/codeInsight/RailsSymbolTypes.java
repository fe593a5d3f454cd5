package org.jetbrains.plugins.ruby.rails.codeInsight;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

/**
 * The kinds of symbols that Rails macros define.
 */
public class RailsSymbolTypes {
  /**
   * A controller method that helper_method also offers to the views.
   */
  public static final Type HELPER_METHOD_SYMBOL = new Type("HELPER_METHOD");

  private RailsSymbolTypes() {
  }
}
