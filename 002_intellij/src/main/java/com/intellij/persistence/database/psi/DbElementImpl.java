/*
 * Base class for fake PSI elements that form a database tree. Each subclass supplies its parent
 * and children through getDbParent and getDbChildren, and the generic PSI calls are answered from
 * that tree: parent, visiting children, resolving declarations and building documentation.
 * Renaming, navigation to source and validity are passed to an optional delegate object when it
 * has the matching type. The manager and the data source are found by walking up the parent chain,
 * so some ancestor must override them, or the walk ends in an AssertionError at the top.
 */
package com.intellij.persistence.database.psi;

import com.intellij.persistence.database.DbUtil;
import com.intellij.persistence.database.view.DatabaseView;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.RenameableFakePsiElement;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbElementImpl extends RenameableFakePsiElement implements DbElement {

  protected DbElementImpl(PsiFile containingFile) {
    super(containingFile);
  }

  @Nullable
  public abstract DbElement getDbParent();

  @NotNull
  public abstract List<? extends DbElement> getDbChildren();

  public PsiElement getParent() {
    return getDbParent();
  }

  public String getTypeName() {
    return getType().getName();
  }

  /**
   * Reports no PSI children. The tree's children are reached only through getDbChildren, which
   * acceptChildren and processDeclarations use.
   */
  @NotNull
  public PsiElement[] getChildren() {
    return PsiElement.EMPTY_ARRAY;
  }

  /**
   * When the delegate is a named PSI element, it does the rename and its result is returned.
   * Otherwise the fake element's own rename is used.
   */
  public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
    Object delegate = getDelegate();
    if (delegate instanceof PsiNamedElement) {
      return ((PsiNamedElement)delegate).setName(name);
    }
    return super.setName(name);
  }

  public void acceptChildren(@NotNull PsiElementVisitor visitor) {
    for (DbElement element : getDbChildren()) {
      element.accept(visitor);
    }
  }

  /**
   * The default has no delegate, so setName, canNavigateToSource and isValid keep their own
   * behaviour unless a subclass returns one.
   */
  @Nullable
  public Object getDelegate() {
    return null;
  }

  public boolean canNavigate() {
    return true;
  }

  public boolean canNavigateToSource() {
    Object delegate = getDelegate();
    return delegate instanceof Navigatable && ((Navigatable)delegate).canNavigateToSource();
  }

  public void navigate(boolean requestFocus) {
    DatabaseView.select(this, requestFocus);
  }

  public String getDocumentation() {
    // Walks from this element upward and inserts each line at the front, so the root comes first
    // and this element last. For a parent P and child C the result is P's line followed by C's
    // line.
    StringBuilder sb = new StringBuilder();
    DbElement cur = this;
    while (cur != null) {
      sb.insert(0, "<b>" + cur.getTypeName() + ":</b> " + cur.getName() + "<br>");
      PsiElement parent = cur.getParent();
      // The walk stops at the first parent that is not a DbElement, such as the project element,
      // whose parent is its file.
      cur = parent instanceof DbElement ? (DbElement)parent : null;
    }
    return sb.toString();
  }

  public String getLocationString() {
    DbElementType type = getType();
    // A data source and the project root keep the default location. Other elements show their
    // parent's qualified name with the data source name in parentheses.
    if (type == DbDataSourceElementImpl.TYPE || type == DbProjectElementImpl.TYPE) {
      return super.getLocationString();
    }
    return DbUtil.getQualifiedName(getDbParent()) + " (" + getDataSource().getName() + ")";
  }

  /**
   * Uses a Java assert, so it checks only when assertions are enabled.
   */
  protected void checkValid() {
    assert isValid() : "not valid";
  }

  /**
   * Valid only when the fake element itself is valid and, if the delegate is a PSI element, that
   * element is valid too.
   */
  public boolean isValid() {
    if (!super.isValid()) return false;
    Object delegate = getDelegate();
    if (delegate instanceof PsiElement) {
      return ((PsiElement)delegate).isValid();
    }
    return true;
  }

  /**
   * Recurses up the parent chain until an element that overrides this method answers.
   */
  public DbPsiManager getDbManager() {
    checkValid();
    DbElement parent = getDbParent();
    if (parent != null) {
      return parent.getDbManager();
    }
    throw new AssertionError("no manager");
  }

  public DbDataSourceElement getDataSource() {
    checkValid();
    DbElement parent = getDbParent();
    if (parent != null) {
      return parent.getDataSource();
    }
    throw new AssertionError("no datasource");
  }

  public int getWeight() {
    return 100;
  }

  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, PsiElement lastParent, @NotNull PsiElement place) {
    for (DbElement element : getDbChildren()) {
      // Each child is offered to the processor except lastParent, the child the walk came up from.
      // The method returns false as soon as the processor asks to stop.
      if (lastParent != element && !processor.execute(element, state)) {
        return false;
      }
    }
    return true;
  }

}
