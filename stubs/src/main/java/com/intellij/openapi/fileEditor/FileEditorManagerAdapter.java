// Stand-in for the IDE host platform: an editor listener that ignores everything until overridden.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileEditorManagerAdapter implements FileEditorManagerListener {
  public void fileOpened(FileEditorManager source, VirtualFile file) {
  }

  public void fileClosed(FileEditorManager source, VirtualFile file) {
  }

  public void selectionChanged(FileEditorManagerEvent event) {
  }
}
