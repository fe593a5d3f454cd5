/*
 * Represents one database catalog in the element tree, created by its data source when the tables
 * are grouped. Its schemas are taken from the data source's full schema array, keeping only those
 * whose parent is this catalog, and are cached after the first call. Name lookups walk these
 * schemas, and unnamed schemas are searched through so their contents appear directly under the
 * catalog.
 */
package com.intellij.persistence.database.psi;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbCatalogElementImpl extends DbElementImpl implements DbCatalogElement {
  private final DbDataSourceElement myParent;
  private final String myCatalogName;
  private List<DbSchemaElement> mySchemas;

  protected DbCatalogElementImpl(final DbDataSourceElement parent, final String catalog) {
    super(parent.getContainingFile());
    myParent = parent;
    myCatalogName = catalog;
  }

  public String getName() {
    return myCatalogName;
  }

  @NotNull
  public DbElementType getType() {
    return DbElementType.CATALOG;
  }

  public DbDataSourceElement getDbParent() {
    return myParent;
  }

  @Nullable
  public Icon getIcon() {
    return null;
  }

  @NotNull
  public List<? extends DbElement> getDbChildren() {
    return getSchemas();
  }

  /**
   * The first call filters the data source's schemas by identity of parent and keeps the result.
   * checkValid runs first on every call, so an invalidated element fails even when the list is
   * already cached.
   */
  public List<DbSchemaElement> getSchemas() {
    checkValid();
    if (mySchemas == null) {
      mySchemas = Arrays.asList(DbDataSourceElementImpl.getAllElementsWithParent(myParent.getSchemas(), this, DbSchemaElement.class));
    }
    return mySchemas;
  }

  /**
   * Offers each schema to the processor, except the child the lookup came from (lastParent). A
   * schema with an empty name is also searched through, so its tables resolve as if declared in
   * the catalog. Returns false as soon as the processor or a nested search asks to stop.
   */
  @Override
  public boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, PsiElement lastParent, @NotNull PsiElement place) {
    for (DbElement element : getDbChildren()) {
      if (lastParent != element) {
        if (!processor.execute(element, state)) {
          return false;
        }
      }
      if (StringUtil.isEmpty(element.getName())) {
        if (!element.processDeclarations(processor, state, lastParent, place)) {
          return false;
        }
      }
    }
    return true;
  }
}
