// Stand-in for the IDE host platform: finds files by url (local ones, and those of the file systems that are application
// components) and tells listeners of changes that refresh() finds.
package com.intellij.openapi.vfs;

import host.ApplicationImpl;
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

  /**
   * A local file, or a file of the application component that is the file system of the url's protocol.
   */
  @Nullable
  public VirtualFile findFileByUrl(@NotNull String url) {
    if (url.startsWith(LocalFileSystem.PROTOCOL_PREFIX)) return LocalFileSystem.getInstance().findFileByPath(VfsUtil.urlToPath(url));
    final int end = url.indexOf("://");
    for (Object component : ApplicationImpl.getInstance().getComponents()) {
      if (end > 0 && component instanceof VirtualFileSystem && ((VirtualFileSystem)component).getProtocol().equals(url.substring(0, end))) {
        return ((VirtualFileSystem)component).findFileByPath(url.substring(end + 3));
      }
    }
    return null;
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
