// Stand-in for the IDE host platform: path helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public class PathUtil {
  private PathUtil() {
  }

  /**
   * The path with "." and ".." resolved and forward slashes, not looking at the disk.
   */
  @NotNull
  public static String getCanonicalPath(@NotNull String path) {
    return new File(path).toPath().normalize().toString().replace(File.separatorChar, '/');
  }
}
