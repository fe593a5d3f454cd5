/*
 * Registers the Ruby file type for the rb and gemspec extensions and for files named exactly
 * Gemfile or Rakefile.
 */
package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.openapi.fileTypes.ExactFileNameMatcher;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Ruby files: *.rb, *.gemspec, Gemfile and Rakefile.
 */
public class RubyFileTypeFactory extends FileTypeFactory {
  public void createFileTypes(@NotNull final FileTypeConsumer consumer) {
    // Extensions go in one semicolon-separated string; names without an extension need exact
    // matchers, as the next line shows.
    consumer.consume(RubyFileType.RUBY, "rb;gemspec");
    consumer.consume(RubyFileType.RUBY, new ExactFileNameMatcher("Gemfile"), new ExactFileNameMatcher("Rakefile"));
  }
}
