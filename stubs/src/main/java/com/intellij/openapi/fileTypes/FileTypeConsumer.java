// Stand-in for the IDE host platform: takes the file types a factory registers, by extensions ("rb;gemspec") or by names.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public interface FileTypeConsumer {
  void consume(@NotNull FileType fileType, @NotNull String semicolonDelimitedExtensions);

  void consume(@NotNull FileType fileType, FileNameMatcher... matchers);
}
