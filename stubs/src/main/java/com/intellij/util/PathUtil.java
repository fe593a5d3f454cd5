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


  /**
   * A file path from a path or a file URL (file://, jar://...!/).
   */
  public static String toPresentableUrl(String url) {
    String path = url;
    for (String protocol : new String[]{"file://", "jar://"}) {
      if (path.startsWith(protocol)) {
        path = path.substring(protocol.length());
      }
    }
    if (path.endsWith("!/")) {
      path = path.substring(0, path.length() - 2);
    }
    return path.replace('/', File.separatorChar);
  }
}
