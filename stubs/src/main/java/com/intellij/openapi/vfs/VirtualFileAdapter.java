// Stand-in for the IDE host platform: a file listener that ignores every change until overridden.
package com.intellij.openapi.vfs;

public abstract class VirtualFileAdapter implements VirtualFileListener {
  public void propertyChanged(VirtualFilePropertyEvent event) {
  }

  public void contentsChanged(VirtualFileEvent event) {
  }

  public void fileCreated(VirtualFileEvent event) {
  }

  public void fileDeleted(VirtualFileEvent event) {
  }

  public void fileMoved(VirtualFileMoveEvent event) {
  }

  public void fileCopied(VirtualFileCopyEvent event) {
  }

  public void beforePropertyChange(VirtualFilePropertyEvent event) {
  }

  public void beforeContentsChange(VirtualFileEvent event) {
  }

  public void beforeFileDeletion(VirtualFileEvent event) {
  }

  public void beforeFileMovement(VirtualFileMoveEvent event) {
  }
}
