/*
 * Declares the Ruby language under the id "ruby" as one shared instance.
 */
package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.Language;

public class RubyLanguage extends Language {
  public static final RubyLanguage INSTANCE = new RubyLanguage();

  private RubyLanguage() {
    super("ruby");
  }
}
