// Stand-in for the IDE host platform: file and url helpers.
package com.intellij.openapi.vfs;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VfsUtil {
  private VfsUtil() {
  }

  @NotNull
  public static String urlToPath(@NotNull String url) {
    final int protocolEnd = url.indexOf("://");
    return protocolEnd < 0 ? url : url.substring(protocolEnd + 3);
  }

  @NotNull
  public static String pathToUrl(@NotNull String path) {
    return LocalFileSystem.PROTOCOL_PREFIX + path.replace('\\', '/');
  }

  @NotNull
  public static String loadText(@NotNull VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), "UTF-8");
  }

  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    for (VirtualFile f = strict ? file.getParent() : file; f != null; f = f.getParent()) {
      if (f.equals(ancestor)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The path of the file under the ancestor with that separator, or null when it is not under it.
   */
  @Nullable
  public static String getRelativePath(@NotNull VirtualFile file, @NotNull VirtualFile ancestor, char separator) {
    if (!isAncestor(ancestor, file, false)) {
      return null;
    }
    final String relative = file.getPath().substring(ancestor.getPath().length());
    return (relative.startsWith("/") ? relative.substring(1) : relative).replace('/', separator);
  }
}
