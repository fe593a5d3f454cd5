// Stand-in for the IDE host platform: matches one file name.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public class ExactFileNameMatcher implements FileNameMatcher {
  private final String myFileName;

  public ExactFileNameMatcher(@NotNull String fileName) {
    myFileName = fileName;
  }

  public boolean accept(@NotNull String fileName) {
    return myFileName.equals(fileName);
  }
}
