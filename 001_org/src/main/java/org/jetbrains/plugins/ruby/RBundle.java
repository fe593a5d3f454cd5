/*
 * Looks up a user-visible text by key in the plugin's resource bundle; when arguments are passed,
 * MessageFormat fills the text's placeholders with them, else the text returns unchanged, and a
 * missing key throws MissingResourceException.
 */
package org.jetbrains.plugins.ruby;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;

/**
 * The plugin's user-visible texts, in RBundle.properties.
 */
public class RBundle {
  @NonNls private static final String BUNDLE = "org.jetbrains.plugins.ruby.RBundle";

  private RBundle() {
  }

  public static String message(@NonNls String key, Object... params) {
    final String text = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length > 0 ? MessageFormat.format(text, params) : text;
  }
}
