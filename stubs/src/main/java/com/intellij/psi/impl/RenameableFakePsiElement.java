// Stand-in for the IDE host platform: a PSI element with no text of its own in a given file; its name is changed by setName.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;
import java.util.HashMap;
import java.util.Map;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RenameableFakePsiElement implements PsiNamedElement, Navigatable, Iconable {
  private final PsiFile myContainingFile;
  private final Map<Key, Object> myUserData = new HashMap<Key, Object>();

  protected RenameableFakePsiElement(PsiFile containingFile) {
    myContainingFile = containingFile;
  }

  public PsiFile getContainingFile() {
    return myContainingFile;
  }

  public Project getProject() {
    return myContainingFile.getProject();
  }

  public boolean isValid() {
    return myContainingFile == null || myContainingFile.isValid();
  }

  public abstract String getName();

  public abstract String getTypeName();

  @Nullable
  public abstract Icon getIcon();

  public Icon getIcon(int flags) {
    return getIcon();
  }

  /**
   * Always throws here, whereas the platform's version returns null and leaves renaming to
   * subclasses that override it.
   */
  public PsiElement setName(@NotNull String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("Cannot rename " + getName());
  }

  public String getLocationString() {
    return "(" + myContainingFile.getName() + ")";
  }

  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  public PsiElement getFirstChild() {
    return null;
  }

  public PsiElement getLastChild() {
    return null;
  }

  public PsiElement getNextSibling() {
    return null;
  }

  public PsiElement getPrevSibling() {
    return null;
  }

  public TextRange getTextRange() {
    return null;
  }

  public int getTextOffset() {
    return 0;
  }

  public String getText() {
    return null;
  }

  public ASTNode getNode() {
    return null;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
  }

  @SuppressWarnings("unchecked")
  public <T> T getUserData(@NotNull Key<T> key) {
    return (T)myUserData.get(key);
  }

  public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) {
    myUserData.put(key, value);
  }

  public boolean canNavigate() {
    return false;
  }

  public boolean canNavigateToSource() {
    return false;
  }

  public void navigate(boolean requestFocus) {
  }
}
