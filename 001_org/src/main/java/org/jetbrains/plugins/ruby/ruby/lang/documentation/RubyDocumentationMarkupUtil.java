package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import java.util.regex.Pattern;
import org.jetbrains.annotations.NotNull;

/**
 * Turns the text of a gem's readme into HTML: its markup characters escaped, line breaks kept.
 */
public class RubyDocumentationMarkupUtil {
  // "text" or 'text' on one line
  public static final Pattern STRINGS_PATTERN = Pattern.compile("\"[^\"\n]*\"|'[^'\n]*'");
  // :name
  public static final Pattern SYMBOLS_PATTERN = Pattern.compile(":[a-z_]+");

  private RubyDocumentationMarkupUtil() {
  }

  @NotNull
  public static String processGemDocumentation(@NotNull String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
  }
}
