// Stand-in for the IDE host platform: open documents: saving writes the texts changed in the editors to disk; a file's
// document is its text on disk.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public class FileDocumentManager {
  private static final FileDocumentManager ourInstance = new FileDocumentManager();

  public static FileDocumentManager getInstance() {
    return ourInstance;
  }

  /**
   * Writes the changed texts of the open editors to their files.
   */
  public void saveAllDocuments() {
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      try {
        FileEditorManager.getInstance(project).saveEditors();
      }
      catch (IOException e) {
        throw new IllegalStateException("Cannot save the editors' texts", e);
      }
    }
  }

  /**
   * The file's text as it is now, or null when it cannot be read.
   */
  @Nullable
  public Document getDocument(@NotNull VirtualFile file) {
    try {
      return EditorFactory.getInstance().createDocument(VfsUtil.loadText(file));
    }
    catch (IOException e) {
      return null;
    }
  }
}
