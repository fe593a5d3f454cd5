// Stand-in for the IDE host platform: finds files by url and tells listeners of changes that refresh() finds.
package com.intellij.openapi.vfs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VirtualFileManager {
  private static final VirtualFileManager ourInstance = new VirtualFileManager();

  private final List<VirtualFileListener> myListeners = new CopyOnWriteArrayList<VirtualFileListener>();

  public static VirtualFileManager getInstance() {
    return ourInstance;
  }

  @Nullable
  public VirtualFile findFileByUrl(@NotNull String url) {
    return url.startsWith(LocalFileSystem.PROTOCOL_PREFIX) ? LocalFileSystem.getInstance().findFileByPath(VfsUtil.urlToPath(url)) : null;
  }

  @Nullable
  public VirtualFile refreshAndFindFileByUrl(@NotNull String url) {
    return url.startsWith(LocalFileSystem.PROTOCOL_PREFIX) ? LocalFileSystem.getInstance().refreshAndFindFileByPath(VfsUtil.urlToPath(url)) : null;
  }

  public void addVirtualFileListener(@NotNull VirtualFileListener listener) {
    myListeners.add(listener);
  }

  public void removeVirtualFileListener(@NotNull VirtualFileListener listener) {
    myListeners.remove(listener);
  }

  void fireFileCreated(VirtualFileEvent event) {
    for (VirtualFileListener listener : myListeners) {
      listener.fileCreated(event);
    }
  }

  void fireContentsChanged(VirtualFileEvent event) {
    for (VirtualFileListener listener : myListeners) {
      listener.beforeContentsChange(event);
      listener.contentsChanged(event);
    }
  }

  void fireFileDeleted(VirtualFileEvent event) {
    for (VirtualFileListener listener : myListeners) {
      listener.beforeFileDeletion(event);
      listener.fileDeleted(event);
    }
  }
}
