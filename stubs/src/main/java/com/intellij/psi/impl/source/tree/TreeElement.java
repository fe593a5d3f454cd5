// Stand-in for the IDE host platform: a node of a syntax tree that is at once its AST node and its PSI element. The
// language's tree builder sets its range and adds its children in text order.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeElement implements PsiElement, ASTNode {
  private final IElementType myType;
  private final List<TreeElement> myChildren = new ArrayList<TreeElement>();
  private TreeElement myParent;
  private int myStartOffset;
  private int myEndOffset;
  private Map<Key, Object> myUserData;

  public TreeElement(@NotNull IElementType type) {
    myType = type;
  }

  public void setRange(int startOffset, int endOffset) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  /**
   * Only links the node, whereas the platform's addChild also inserts the child's text, shifts
   * later ranges and fires change events.
   */
  public void addChild(@NotNull TreeElement child) {
    child.myParent = this;
    myChildren.add(child);
  }

  @NotNull
  public IElementType getElementType() {
    return myType;
  }

  public PsiElement getPsi() {
    return this;
  }

  public ASTNode getNode() {
    return this;
  }

  /**
   * A file at the root gives null here, since no code adds it to a folder, whereas the platform
   * gives a file's directory as its parent.
   */
  public TreeElement getParent() {
    return myParent;
  }

  public ASTNode getTreeParent() {
    return myParent;
  }

  private TreeElement sibling(int delta) {
    if (myParent == null) {
      return null;
    }
    final int index = myParent.myChildren.indexOf(this) + delta;
    return index >= 0 && index < myParent.myChildren.size() ? myParent.myChildren.get(index) : null;
  }

  public TreeElement getNextSibling() {
    return sibling(1);
  }

  public TreeElement getPrevSibling() {
    return sibling(-1);
  }

  public ASTNode getTreeNext() {
    return sibling(1);
  }

  public ASTNode getTreePrev() {
    return sibling(-1);
  }

  /**
   * The children that are not tokens; getFirstChild and getNextSibling walk the tokens too.
   */
  @NotNull
  public PsiElement[] getChildren() {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    for (TreeElement child : myChildren) {
      if (!(child instanceof LeafPsiElement)) {
        result.add(child);
      }
    }
    return result.toArray(new PsiElement[result.size()]);
  }

  @NotNull
  public ASTNode[] getChildren(TokenSet filter) {
    final List<ASTNode> result = new ArrayList<ASTNode>();
    for (TreeElement child : myChildren) {
      if (filter == null || filter.contains(child.getElementType())) {
        result.add(child);
      }
    }
    return result.toArray(new ASTNode[result.size()]);
  }

  public TreeElement getFirstChild() {
    return myChildren.isEmpty() ? null : myChildren.get(0);
  }

  public TreeElement getLastChild() {
    return myChildren.isEmpty() ? null : myChildren.get(myChildren.size() - 1);
  }

  public ASTNode getFirstChildNode() {
    return getFirstChild();
  }

  /**
   * The deepest element whose text holds the offset.
   */
  public PsiElement findElementAt(int offset) {
    if (offset < myStartOffset || offset >= myEndOffset) return null;
    for (TreeElement child : myChildren) {
      PsiElement found = child.findElementAt(offset);
      if (found != null) return found;
    }
    return this;
  }

  public Language getLanguage() {
    return myType.getLanguage();
  }

  public Project getProject() {
    return getContainingFile().getViewProvider().getManager().getProject();
  }

  public PsiFile getContainingFile() {
    TreeElement element = this;
    while (element != null && !(element instanceof PsiFile)) {
      element = element.myParent;
    }
    return (PsiFile)element;
  }

  public TextRange getTextRange() {
    return new TextRange(myStartOffset, myEndOffset);
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getTextOffset() {
    return myStartOffset;
  }

  public String getText() {
    return getContainingFile().getViewProvider().getContents().subSequence(myStartOffset, myEndOffset).toString();
  }

  public boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }

  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (TreeElement child : myChildren) {
      child.accept(visitor);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T getUserData(@NotNull Key<T> key) {
    return myUserData == null ? null : (T)myUserData.get(key);
  }

  public <T> void putUserData(@NotNull Key<T> key, T value) {
    if (myUserData == null) {
      myUserData = new HashMap<Key, Object>();
    }
    myUserData.put(key, value);
  }

  public String toString() {
    return myType + getTextRange().toString();
  }
}
