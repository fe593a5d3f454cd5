package org.jetbrains.plugins.ruby.ruby.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;

public class TextUtil {
  private TextUtil() {
  }

  /**
   * The text inside a pair of single or double quotes, or of %q<...> or %Q(...) and the like;
   * other text, and null, as it is.
   */
  @Nullable
  public static String removeQuoting(@Nullable String text) {
    if (text != null && text.length() >= 2) {
      final char quote = text.charAt(0);
      if ((quote == '"' || quote == '\'') && text.charAt(text.length() - 1) == quote) {
        return text.substring(1, text.length() - 1);
      }
      if (text.length() >= 4 && (text.startsWith("%q") || text.startsWith("%Q")) &&
          text.charAt(text.length() - 1) == closing(text.charAt(2))) {
        return text.substring(3, text.length() - 1);
      }
    }
    return text;
  }

  private static char closing(char open) {
    final int index = "(<[{".indexOf(open);
    return index >= 0 ? ")>]}".charAt(index) : open;
  }

  /**
   * The elements of an array literal without their quotes, separated by ", ".
   */
  @NotNull
  public static String arrayToString(@NotNull RArray array) {
    final StringBuilder result = new StringBuilder();
    for (RPsiElement element : array.getElements()) {
      if (result.length() > 0) {
        result.append(", ");
      }
      result.append(removeQuoting(RubyPsiUtil.unfreeze(element).getText()));
    }
    return result.toString();
  }

  /**
   * The text without its line end.
   */
  @NotNull
  public static String chomp(@NotNull String text) {
    return text.endsWith("\r\n") ? text.substring(0, text.length() - 2) : text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
  }

  /**
   * The text without the slashes at its end.
   */
  @NotNull
  public static String trimTrailingSlashes(@NotNull String text) {
    int end = text.length();
    while (end > 0 && (text.charAt(end - 1) == '/' || text.charAt(end - 1) == '\\')) {
      end--;
    }
    return text.substring(0, end);
  }

  @NotNull
  public static String escapeComparisonForHTML(@NotNull String text) {
    return text.replace("<", "&lt;").replace(">", "&gt;");
  }
}
