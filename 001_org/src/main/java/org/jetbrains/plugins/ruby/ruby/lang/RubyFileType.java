/*
 * Describes the Ruby file type, named "Ruby" with default extension rb and tied to the shared
 * RubyLanguage instance.
 */
package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public class RubyFileType extends LanguageFileType {
  public static final RubyFileType RUBY = new RubyFileType();

  /**
   * Private, so RUBY is the only instance of this type.
   */
  private RubyFileType() {
    super(RubyLanguage.INSTANCE);
  }

  @NotNull
  public String getName() {
    return "Ruby";
  }

  @NotNull
  public String getDescription() {
    return "Ruby files";
  }

  @NotNull
  public String getDefaultExtension() {
    return "rb";
  }
}
