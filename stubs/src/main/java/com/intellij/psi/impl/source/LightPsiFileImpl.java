// Stand-in for the IDE host platform: a PSI file made by code over a view provider.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import java.util.HashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LightPsiFileImpl implements PsiFile {
  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private final Map<Key, Object> myUserData = new HashMap<Key, Object>();

  public LightPsiFileImpl(FileViewProvider viewProvider, Language language) {
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  @NotNull
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  @NotNull
  public String getName() {
    return myViewProvider.getName();
  }

  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  public Project getProject() {
    return myViewProvider.getManager().getProject();
  }

  /**
   * Always true here, whereas the platform's light file stops being valid once its virtual file
   * does.
   */
  public boolean isValid() {
    return true;
  }

  public abstract void clearCaches();

  public abstract LightPsiFileImpl copyLight(FileViewProvider viewProvider);

  public abstract FileType getFileType();

  /**
   * Always null here, whereas the platform finds the element through the view provider.
   */
  public PsiElement findElementAt(int offset) {
    return null;
  }

  /**
   * Null here, whereas the platform gives the file's containing directory.
   */
  public PsiElement getParent() {
    return null;
  }

  public PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  public PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  public PsiElement getNextSibling() {
    return null;
  }

  public PsiElement getPrevSibling() {
    return null;
  }

  public PsiFile getContainingFile() {
    return this;
  }

  public TextRange getTextRange() {
    return new TextRange(0, 0);
  }

  public int getTextOffset() {
    return 0;
  }

  /**
   * Empty here, as is the 0 to 0 range above, whereas the platform gives the view provider's text
   * and a range of its length.
   */
  public String getText() {
    return "";
  }

  public ASTNode getNode() {
    return null;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (PsiElement child : getChildren()) {
      child.accept(visitor);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getUserData(@NotNull Key<T> key) {
    return (T)myUserData.get(key);
  }

  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    myUserData.put(key, value);
  }
}
