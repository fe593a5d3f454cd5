package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import org.jetbrains.annotations.NotNull;

/**
 * Turns the text of a gem's readme into HTML: its markup characters escaped, line breaks kept.
 */
public class RubyDocumentationMarkupUtil {
  private RubyDocumentationMarkupUtil() {
  }

  @NotNull
  public static String processGemDocumentation(@NotNull String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
  }
}
