// Stand-in for the IDE host platform: is told of changes to files.
package com.intellij.openapi.vfs;

public interface VirtualFileListener {
  void propertyChanged(VirtualFilePropertyEvent event);

  void contentsChanged(VirtualFileEvent event);

  void fileCreated(VirtualFileEvent event);

  void fileDeleted(VirtualFileEvent event);

  void fileMoved(VirtualFileMoveEvent event);

  void fileCopied(VirtualFileCopyEvent event);

  void beforePropertyChange(VirtualFilePropertyEvent event);

  void beforeContentsChange(VirtualFileEvent event);

  void beforeFileDeletion(VirtualFileEvent event);

  void beforeFileMovement(VirtualFileMoveEvent event);
}
