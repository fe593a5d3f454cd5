// Stand-in for the IDE host platform: a kind of file.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public interface FileType {
  @NotNull
  String getName();

  @NotNull
  String getDescription();

  @NotNull
  String getDefaultExtension();
}
