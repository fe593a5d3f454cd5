/*
 * Extension point for data source managers, which must also tell whether a data source element is
 * still valid.
 */
package com.intellij.persistence.database.psi;

import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class DbPsiManagerSpi implements DbPsiManager {
  public static final ExtensionPointName<DbPsiManagerSpi> EP_NAME = ExtensionPointName.create("com.intellij.persistence.dbPsiManager");

  public abstract boolean isDataSourceElementValid(DbDataSourceElement element);
}
