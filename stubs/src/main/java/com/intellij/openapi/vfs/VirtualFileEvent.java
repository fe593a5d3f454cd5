// Stand-in for the IDE host platform: a file created, deleted or changed.
package com.intellij.openapi.vfs;

import java.util.EventObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileEvent extends EventObject {
  private final VirtualFile myFile;
  private final String myFileName;
  private final VirtualFile myParent;

  public VirtualFileEvent(Object requestor, @NotNull VirtualFile file, @NotNull String fileName, @Nullable VirtualFile parent) {
    super(requestor);
    myFile = file;
    myFileName = fileName;
    myParent = parent;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  @NotNull
  public String getFileName() {
    return myFileName;
  }

  @Nullable
  public VirtualFile getParent() {
    return myParent;
  }
}
