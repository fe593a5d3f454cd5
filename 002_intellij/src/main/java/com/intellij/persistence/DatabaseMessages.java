/*
 * Looks up a message by key in the messages.DatabaseBundle resource bundle and fills in any
 * arguments with MessageFormat.
 */
package com.intellij.persistence;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import org.jetbrains.annotations.NonNls;

public class DatabaseMessages {
  @NonNls private static final String BUNDLE = "messages.DatabaseBundle";

  private DatabaseMessages() {
  }

  public static String message(@NonNls String key, Object... params) {
    String pattern = ResourceBundle.getBundle(BUNDLE).getString(key);
    // With no arguments the pattern is returned untouched, so MessageFormat quoting is not
    // applied. A pattern it''s stays doubled, while with any argument it becomes it's. An unknown
    // key makes getString throw MissingResourceException.
    return params.length == 0 ? pattern : MessageFormat.format(pattern, params);
  }
}
