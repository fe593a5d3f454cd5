/*
 * A schema node under a catalog. Its children are its tables, computed on first request and then
 * kept.
 */
package com.intellij.persistence.database.psi;

import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSchemaElementImpl extends DbElementImpl implements DbSchemaElement {

  private final DbCatalogElement myParent;
  private final String mySchemaName;
  private List<DbTableElement> myTables;

  protected DbSchemaElementImpl(DbCatalogElement parent, String schemaName) {
    super(parent.getContainingFile());
    myParent = parent;
    mySchemaName = schemaName;
  }

  @NotNull
  public List<? extends DbElement> getDbChildren() {
    return getTables();
  }

  public String getName() {
    return mySchemaName;
  }

  @NotNull
  public DbElementType getType() {
    return DbElementType.SCHEMA;
  }

  public DbCatalogElement getDbParent() {
    return myParent;
  }

  public List<DbTableElement> getTables() {
    checkValid();
    if (myTables == null) {
      // Takes every table from the catalog's parent and keeps those whose parent is this schema.
      // The list is built on the first call and reused by later calls.
      myTables = Arrays.asList(DbDataSourceElementImpl.getAllElementsWithParent(getDbParent().getDbParent().getMyTables(), this, DbTableElement.class));
    }
    return myTables;
  }

  @Nullable
  public Icon getIcon() {
    return null;
  }
}
