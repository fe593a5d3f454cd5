/*
 * Converts a CamelCase Ruby constant name to underscore form one character at a time, inserting an
 * underscore where a new word starts.
 */
package org.jetbrains.plugins.ruby.utils;

import org.jetbrains.annotations.NotNull;

public class NamingConventions {
  private NamingConventions() {
  }

  /**
   * "FooBar::BazQux" as "foo_bar/baz_qux", the path of the file that defines it; with keepColons
   * the "::" stay.
   */
  @NotNull
  public static String toUnderscoreCase(@NotNull String name, boolean keepColons) {
    final StringBuilder result = new StringBuilder();
    for (int i = 0; i < name.length(); i++) {
      final char c = name.charAt(i);
      if (name.startsWith("::", i)) {
        result.append(keepColons ? "::" : "/");
        i++;
      }
      else if (Character.isUpperCase(c)) {
        // An uppercase letter starts a word after a lowercase letter, or before one inside an
        // acronym: "HTTPServer" gives "http_server", since S is followed by e.
        final boolean wordStart = i > 0 && name.charAt(i - 1) != ':' &&
                                  (Character.isLowerCase(name.charAt(i - 1)) || i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1)));
        result.append(wordStart && result.length() > 0 && result.charAt(result.length() - 1) != '_' ? "_" : "").append(Character.toLowerCase(c));
      }
      else {
        result.append(c);
      }
    }
    return result.toString();
  }
}
