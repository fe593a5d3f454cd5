// Stand-in for the IDE host platform: a virtual file of a file system made by code; its URL is the protocol and the path.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DeprecatedVirtualFile extends VirtualFile {
  @NotNull
  public String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  public abstract void refresh(boolean asynchronous, boolean recursive, @Nullable Runnable postRunnable);

  public void refresh(boolean asynchronous, boolean recursive) {
    refresh(asynchronous, recursive, null);
  }
}
