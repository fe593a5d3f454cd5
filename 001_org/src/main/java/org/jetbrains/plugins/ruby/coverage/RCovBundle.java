/*
 * Looks up a coverage text by key in the coverage resource bundle; with arguments, MessageFormat
 * fills the text's placeholders, and with none the text comes back unchanged.
 */
package org.jetbrains.plugins.ruby.coverage;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;

/**
 * The coverage support's user-visible texts, in RCovBundle.properties.
 */
public class RCovBundle {
  @NonNls private static final String BUNDLE = "org.jetbrains.plugins.ruby.coverage.RCovBundle";

  private RCovBundle() {
  }

  public static String message(@NonNls String key, Object... params) {
    final String text = ResourceBundle.getBundle(BUNDLE).getString(key);
    return params.length > 0 ? MessageFormat.format(text, params) : text;
  }
}
