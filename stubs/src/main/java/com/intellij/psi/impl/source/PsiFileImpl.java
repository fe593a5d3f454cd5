// Stand-in for the IDE host platform: the base of a file's tree, over the text that its view provider holds.
package com.intellij.psi.impl.source;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

public abstract class PsiFileImpl extends TreeElement implements PsiFile {
  private final FileViewProvider myViewProvider;

  protected PsiFileImpl(@NotNull IElementType type, @NotNull FileViewProvider viewProvider) {
    super(type);
    myViewProvider = viewProvider;
    // The range is set once from the provider's text at construction, whereas the platform's file
    // takes its range from its current tree.
    setRange(0, viewProvider.getContents().length());
  }

  @NotNull
  public String getName() {
    return myViewProvider.getName();
  }

  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @NotNull
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }
}
