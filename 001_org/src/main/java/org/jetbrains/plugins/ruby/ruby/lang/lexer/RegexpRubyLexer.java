package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import java.util.regex.Pattern;

/**
 * Ruby literals found by regular expressions.
 */
public interface RegexpRubyLexer {
  // 1, 1_000, 2.5
  Pattern NUMBERS_PATTERN = Pattern.compile("\\d+(_\\d+)*(\\.\\d+)?");
}
