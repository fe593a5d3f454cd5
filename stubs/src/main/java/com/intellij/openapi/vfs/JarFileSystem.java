// Stand-in for the IDE host platform: the file system inside jar files.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JarFileSystem extends VirtualFileSystem {
  private static final JarFileSystem ourInstance = new JarFileSystem();

  public static JarFileSystem getInstance() {
    return ourInstance;
  }

  @NotNull
  public String getProtocol() {
    return "jar";
  }

  @Nullable
  public VirtualFile findFileByPath(@NotNull String path) {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }

  @Nullable
  public VirtualFile getJarRootForLocalFile(VirtualFile file) {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }
}
