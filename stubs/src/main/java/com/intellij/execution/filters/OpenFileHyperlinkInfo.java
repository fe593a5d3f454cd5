// Stand-in for the IDE host platform: a link to a line of a file; following it opens the file in an editor.
package com.intellij.execution.filters;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myLine;

  /**
   * @param line 0-based
   */
  public OpenFileHyperlinkInfo(Project project, VirtualFile file, int line) {
    myProject = project;
    myFile = file;
    myLine = line;
  }

  public VirtualFile getVirtualFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  public void navigate(Project project) {
    FileEditorManager.getInstance(project != null ? project : myProject).openFile(myFile, myLine);
  }
}
