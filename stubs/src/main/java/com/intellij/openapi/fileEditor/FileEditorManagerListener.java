// Stand-in for the IDE host platform: is told when files are opened in editors and when the selection changes.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.messages.Topic;

public interface FileEditorManagerListener {
  Topic<FileEditorManagerListener> FILE_EDITOR_MANAGER = new Topic<FileEditorManagerListener>("file editor events", FileEditorManagerListener.class);

  void fileOpened(FileEditorManager source, VirtualFile file);

  void fileClosed(FileEditorManager source, VirtualFile file);

  void selectionChanged(FileEditorManagerEvent event);
}
