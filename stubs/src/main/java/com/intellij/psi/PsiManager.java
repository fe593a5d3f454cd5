// Stand-in for the IDE host platform: gives the syntax tree of a project's file (a project service).
package com.intellij.psi;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiDirectoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public class PsiManager {
  private final Project myProject;

  public PsiManager(Project project) {
    myProject = project;
  }

  public static PsiManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, PsiManager.class);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /**
   * The file's tree, built by the parser definition of its file type's language; null for a
   * folder, a file that cannot be read, or a file type without a language.
   */
  @Nullable
  public PsiFile findFile(@NotNull VirtualFile file) {
    if (file.isDirectory()) {
      return null;
    }
    try {
      final String text = new String(file.contentsToByteArray(), "UTF-8");
      return PsiFileFactory.getInstance(myProject).createFile(file.getName(),
        FileTypeManager.getInstance().getFileTypeByFile(file), text, file);
    }
    catch (IOException e) {
      return null;
    }
  }

  @Nullable
  public PsiDirectory findDirectory(@NotNull VirtualFile file) {
    return file.isDirectory() ? new PsiDirectoryImpl(file) : null;
  }
}
