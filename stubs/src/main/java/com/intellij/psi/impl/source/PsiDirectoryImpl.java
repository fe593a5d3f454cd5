// Stand-in for the IDE host platform: a folder in the syntax tree model.
package com.intellij.psi.impl.source;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public class PsiDirectoryImpl extends TreeElement implements PsiDirectory {
  private static final IElementType DIRECTORY = new IElementType("DIRECTORY", null);
  private final VirtualFile myFile;

  public PsiDirectoryImpl(@NotNull VirtualFile file) {
    super(DIRECTORY);
    myFile = file;
  }

  @NotNull
  public String getName() {
    return myFile.getName();
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return myFile;
  }
}
