/*
 * Root of the database element tree. It has no database parent, its PSI parent is its containing
 * file, it takes the project's name, and its children are the data sources, read from the
 * project's DbPsiFacade on every request.
 */
package com.intellij.persistence.database.psi;

import com.intellij.persistence.DatabaseMessages;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Icons;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbProjectElementImpl extends DbElementImpl implements DbProjectElement {

  static final DbElementType TYPE = new DbElementType(DatabaseMessages.message("type.name.project"), null) {
  };

  protected DbProjectElementImpl(PsiFile containingFile) {
    super(containingFile);
  }

  @NotNull
  public DbElementType getType() {
    return TYPE;
  }

  @Nullable
  public DbElement getDbParent() {
    return null;
  }

  /**
   * Overrides the base, which would return the null database parent. Giving the file as the parent
   * here is where getDocumentation's upward walk ends.
   */
  public PsiElement getParent() {
    return getContainingFile();
  }

  public String getName() {
    return getContainingFile().getProject().getName();
  }

  @Nullable
  public Icon getIcon() {
    return Icons.PROJECT_ICON;
  }

  @NotNull
  public List<? extends DbElement> getDbChildren() {
    return getDataSources();
  }

  public List<DbDataSourceElement> getDataSources() {
    checkValid();
    return Arrays.asList(DbPsiFacade.getInstance(getContainingFile().getProject()).getDataSources());
  }

}
