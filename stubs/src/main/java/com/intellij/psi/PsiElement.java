// Stand-in for the IDE host platform: an element of a file's syntax tree.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @Nullable
  PsiElement getParent();

  @NotNull
  PsiElement[] getChildren();

  @Nullable
  PsiElement getFirstChild();

  @Nullable
  PsiElement getLastChild();

  @Nullable
  PsiElement getNextSibling();

  @Nullable
  PsiElement getPrevSibling();

  PsiFile getContainingFile();

  Project getProject();

  TextRange getTextRange();

  int getTextOffset();

  String getText();

  default int getTextLength() {
    return getText().length();
  }

  ASTNode getNode();

  void accept(@NotNull PsiElementVisitor visitor);

  void acceptChildren(@NotNull PsiElementVisitor visitor);

  @Nullable
  <T> T getUserData(@NotNull Key<T> key);

  <T> void putUserData(@NotNull Key<T> key, @Nullable T value);

  /**
   * Whether the element's file still exists.
   */
  /**
   * The references from this element to what it names: none unless the element's class gives them.
   */
  @NotNull
  /**
   * User data that copies of the element keep; no element is copied here.
   */
  default <T> T getCopyableUserData(Key<T> key) {
    return getUserData(key);
  }

  default <T> void putCopyableUserData(Key<T> key, T value) {
    putUserData(key, value);
  }

  default PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  /**
   * Removes the element's text from its file on disk; the file's tree is built anew.
   */
  default void delete() {
    final PsiFile file = getContainingFile();
    final VirtualFile virtualFile = file.getVirtualFile();
    final CharSequence text = file.getViewProvider().getContents();
    final TextRange range = getTextRange();
    try {
      Files.write(new File(virtualFile.getPath()).toPath(), (text.subSequence(0, range.getStartOffset()).toString() +
                                                             text.subSequence(range.getEndOffset(), text.length())).getBytes("UTF-8"));
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot write " + virtualFile.getPath(), e);
    }
    virtualFile.refresh(false, false);
  }

  /**
   * Adds a copy of the element at the end of this file, on a line of its own, on disk; the file's tree is built anew
   * and the added element of the new tree is returned.
   */
  default PsiElement add(@NotNull PsiElement element) {
    final PsiFile file = (PsiFile)this;
    final String text = file.getViewProvider().getContents().toString();
    final String before = text.isEmpty() || text.endsWith("\n") ? text : text + "\n";
    try {
      Files.write(new File(file.getVirtualFile().getPath()).toPath(), (before + element.getText() + "\n").getBytes("UTF-8"));
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot write " + file.getVirtualFile().getPath(), e);
    }
    file.getVirtualFile().refresh(false, false);
    PsiElement added = PsiManager.getInstance(getProject()).findFile(file.getVirtualFile()).findElementAt(before.length());
    while (added != null && added.getClass() != element.getClass()) {
      added = added.getParent();
    }
    return added;
  }

  default boolean isValid() {
    final PsiFile file = getContainingFile();
    return file == null || file.getVirtualFile() == null || file.getVirtualFile().isValid();
  }
}
