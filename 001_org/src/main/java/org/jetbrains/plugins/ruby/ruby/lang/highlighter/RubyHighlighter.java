/*
 * Registers three editor text-attribute keys, for Ruby strings, numbers and symbols, each with a
 * default foreground colour and no background or effect colour; the class only holds these
 * constants.
 */
package org.jetbrains.plugins.ruby.ruby.lang.highlighter;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;

/**
 * The text styles of Ruby code, with their colours.
 */
public class RubyHighlighter {
  /**
   * The external name is what colour-scheme settings store the key under, so it has to stay unique
   * and stable.
   */
  public static final TextAttributesKey STRING =
    TextAttributesKey.createTextAttributesKey("RUBY_STRING", new TextAttributes(new Color(0, 128, 0), null, null));
  public static final TextAttributesKey NUMBER =
    TextAttributesKey.createTextAttributesKey("RUBY_NUMBER", new TextAttributes(new Color(0, 0, 255), null, null));
  public static final TextAttributesKey SYMBOL =
    TextAttributesKey.createTextAttributesKey("RUBY_SYMBOL", new TextAttributes(new Color(102, 14, 122), null, null));

  private RubyHighlighter() {
  }
}
