// Stand-in for the IDE host platform: the open editors of a project (a project service). The stand-in has no editor
// windows, so no file is open.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public class FileEditorManager {
  public static FileEditorManager getInstance(Project project) {
    return ServiceManager.getService(project, FileEditorManager.class);
  }

  public VirtualFile[] getOpenFiles() {
    return new VirtualFile[0];
  }

  public FileEditor[] getEditors(VirtualFile file) {
    return new FileEditor[0];
  }

  public void addTopComponent(FileEditor editor, JComponent component) {
  }

  public void removeTopComponent(FileEditor editor, JComponent component) {
  }
}
