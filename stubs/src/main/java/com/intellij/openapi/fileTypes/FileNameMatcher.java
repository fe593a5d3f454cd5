// Stand-in for the IDE host platform: tells whether a file name belongs to a file type.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public interface FileNameMatcher {
  boolean accept(@NotNull String fileName);
}
