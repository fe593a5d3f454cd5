// Stand-in for the IDE host platform: a file or folder; LocalFileSystem gives them over java.io.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public abstract class VirtualFile {
  @NotNull
  public abstract String getName();

  @NotNull
  public abstract String getPath();

  @NotNull
  public abstract String getUrl();

  public abstract boolean isValid();

  public abstract boolean isDirectory();

  @Nullable
  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray() throws IOException;

  @Nullable
  public VirtualFile findChild(@NotNull String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  public String toString() {
    return getUrl();
  }
}
