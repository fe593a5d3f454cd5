// Stand-in for the IDE host platform: the text of a file that a syntax tree is built from, with the file it came from.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileViewProvider {
  private final PsiManager myManager;
  private final String myName;
  private final CharSequence myContents;
  private final VirtualFile myVirtualFile;

  public FileViewProvider(@NotNull PsiManager manager, @NotNull String name, @NotNull CharSequence contents,
                          @Nullable VirtualFile virtualFile) {
    myManager = manager;
    myName = name;
    myContents = contents;
    myVirtualFile = virtualFile;
  }

  @NotNull
  public PsiManager getManager() {
    return myManager;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public CharSequence getContents() {
    return myContents;
  }

  @Nullable
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }
}
