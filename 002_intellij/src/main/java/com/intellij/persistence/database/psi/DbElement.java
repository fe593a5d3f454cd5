package com.intellij.persistence.database.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.util.Iconable;
import com.intellij.pom.Navigatable;
import javax.swing.Icon;

/**
 * An element of the database model: the project, a data source, a catalog, a schema, a table, a column or a key.
 */
public interface DbElement extends PsiNamedElement, Iconable, Navigatable {
  DbElement[] EMPTY_ARRAY = new DbElement[0];

  @NotNull
  DbElementType getType();

  String getTypeName();

  @Nullable
  DbElement getDbParent();

  @NotNull
  List<? extends DbElement> getDbChildren();

  DbPsiManager getDbManager();

  DbDataSourceElement getDataSource();

  @Nullable
  Object getDelegate();

  int getWeight();

  @Nullable
  Icon getIcon();

  String getDocumentation();

  boolean processDeclarations(@NotNull PsiScopeProcessor processor, @NotNull ResolveState state, PsiElement lastParent, @NotNull PsiElement place);
}
