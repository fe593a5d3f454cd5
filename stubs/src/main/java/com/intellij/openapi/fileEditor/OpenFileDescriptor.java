// Stand-in for the IDE host platform: a file and offset to open; navigating opens it in the file editor manager with the caret at the offset.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public class OpenFileDescriptor implements Navigatable {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myOffset;

  public OpenFileDescriptor(Project project, VirtualFile file, int offset) {
    myProject = project;
    myFile = file;
    myOffset = offset;
  }

  public OpenFileDescriptor(Project project, VirtualFile file) {
    this(project, file, -1);
  }

  public VirtualFile getFile() {
    return myFile;
  }

  public int getOffset() {
    return myOffset;
  }

  public void navigate(boolean requestFocus) {
    FileEditorManager.getInstance(myProject).openFile(myFile, requestFocus);
    if (myOffset >= 0) {
      FileEditorManager.getInstance(myProject).moveCaret(myFile, myOffset);
    }
  }

  public boolean canNavigate() {
    return myFile.isValid();
  }

  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
