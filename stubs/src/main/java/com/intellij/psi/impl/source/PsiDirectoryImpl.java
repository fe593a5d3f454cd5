// Stand-in for the IDE host platform: a folder in the syntax tree model; its parent is the folder above.
package com.intellij.psi.impl.source;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;

public class PsiDirectoryImpl extends TreeElement implements PsiDirectory {
  private static final IElementType DIRECTORY = new IElementType("DIRECTORY", null);
  private final PsiManager myManager;
  private final VirtualFile myFile;

  public PsiDirectoryImpl(@NotNull PsiManager manager, @NotNull VirtualFile file) {
    super(DIRECTORY);
    myManager = manager;
    myFile = file;
  }

  public Project getProject() {
    return myManager.getProject();
  }

  @NotNull
  public PsiManager getManager() {
    return myManager;
  }

  @NotNull
  public PsiFile createFile(@NotNull String name) {
    final File file = new File(myFile.getPath(), name);
    try {
      if (!file.createNewFile()) {
        // An existing name throws IllegalStateException here, whereas the platform throws
        // IncorrectOperationException.
        throw new IllegalStateException("The file " + file + " is there already");
      }
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot create " + file, e);
    }
    myFile.refresh(false, false);
    return myManager.findFile(LocalFileSystem.getInstance().findFileByIoFile(file));
  }

  @NotNull
  public String getName() {
    return myFile.getName();
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  public boolean isValid() {
    return myFile.isValid();
  }

  public TreeElement getParent() {
    final VirtualFile parent = myFile.getParent();
    return parent == null ? null : (TreeElement)myManager.findDirectory(parent);
  }
}
