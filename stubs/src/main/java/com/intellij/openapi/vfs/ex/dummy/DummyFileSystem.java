// Stand-in for the IDE host platform: a file system of files made by code, an application component.
package com.intellij.openapi.vfs.ex.dummy;

import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DummyFileSystem extends VirtualFileSystem implements ApplicationComponent {
  @Nullable
  public abstract VirtualFile createRoot(String name);

  public abstract void renameFile(Object requestor, @NotNull VirtualFile vFile, @NotNull String newName) throws IOException;

  public void initComponent() {
  }

  public void disposeComponent() {
  }
}
