// Stand-in for the IDE host platform: a change to a syntax tree: the file changed (null when a file or folder itself
// was added or removed), the parent, and the child added or removed.
package com.intellij.psi;

import java.util.EventObject;

import org.jetbrains.annotations.Nullable;

public class PsiTreeChangeEvent extends EventObject {
  private final PsiFile myFile;
  private final PsiElement myParent;
  private final PsiElement myChild;

  public PsiTreeChangeEvent(PsiManager manager, @Nullable PsiFile file, @Nullable PsiElement parent, @Nullable PsiElement child) {
    super(manager);
    myFile = file;
    myParent = parent;
    myChild = child;
  }

  @Nullable
  public PsiFile getFile() {
    return myFile;
  }

  @Nullable
  public PsiElement getParent() {
    return myParent;
  }

  @Nullable
  public PsiElement getChild() {
    return myChild;
  }

  /**
   * The element whose property changed: none for the child events given here.
   */
  @Nullable
  public PsiElement getElement() {
    return null;
  }
}
