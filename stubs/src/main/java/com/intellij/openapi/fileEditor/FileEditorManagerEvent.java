// Stand-in for the IDE host platform: the selected editor changed.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.EventObject;

public class FileEditorManagerEvent extends EventObject {
  private final VirtualFile myNewFile;

  public FileEditorManagerEvent(FileEditorManager source, VirtualFile newFile) {
    super(source);
    myNewFile = newFile;
  }

  public VirtualFile getNewFile() {
    return myNewFile;
  }
}
