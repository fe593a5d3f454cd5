/*
 * Root of one data source in the element tree. On first access it reads every table from the data
 * source and groups the tables under catalog and schema elements, creating an unnamed catalog or
 * schema where the name is empty. The three resulting arrays are stored together as one state.
 * Element validity depends on the manager, and clearCaches drops the state so the next access
 * rebuilds it.
 */
package com.intellij.persistence.database.psi;

import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.Trinity;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DataSourceInfo;
import com.intellij.persistence.database.DatabaseConnectionInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import com.intellij.persistence.database.DbUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import gnu.trove.THashMap;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbDataSourceElementImpl extends DbElementImpl implements DbDataSourceElement {
  static final DbElementType TYPE = new DbElementType(DatabaseMessages.message("type.name.datasource"), DbProjectElementImpl.TYPE) {
  };

  private final DbProjectElement myParent;
  private final DataSourceInfo myDataSource;
  private final DbPsiManagerSpi myManager;
  /**
   * Holds catalogs, schemas and tables built in one pass. It is assigned once, as a whole, at the
   * end of checkInitialized, and set back to null by clearCaches.
   */
  private volatile Trinity<DbCatalogElement[], DbSchemaElement[], DbTableElement[]> myState;

  protected DbDataSourceElementImpl(final PsiFile containingFile, final DbProjectElement parent, final DataSourceInfo dataSource, final DbPsiManagerSpi manager) {
    super(containingFile);
    myParent = parent;
    myDataSource = dataSource;
    myManager = manager;
  }

  /**
   * An element stays valid only while the manager still accepts this data source, in addition to
   * the inherited check.
   */
  public boolean isValid() {
    return super.isValid() && myManager.isDataSourceElementValid(this);
  }

  public void clearCaches() {
    myState = null;
  }

  public DbPsiManager getDbManager() {
    return myManager;
  }

  public DbDataSourceElement getDataSource() {
    return this;
  }

  @NotNull
  public List<? extends DbElement> getDbChildren() {
    return getCatalogs();
  }

  public String getName() {
    return myDataSource.getName();
  }

  public String getUniqueId() {
    return myDataSource.getUniqueId();
  }

  public String getDatabaseProductName() {
    return myDataSource.getDatabaseProductName();
  }

  public String getDatabaseProductVersion() {
    return myDataSource.getDatabaseProductVersion();
  }

  @NotNull
  public DbElementType getType() {
    return TYPE;
  }

  @Nullable
  public DbProjectElement getDbParent() {
    return myParent;
  }

  @Nullable
  public Icon getIcon() {
    return myDataSource instanceof Iconable ? ((Iconable)myDataSource).getIcon(0) : DatabaseIcons.DATASOURCE_ICON;
  }

  /**
   * Returns the delegate only if it also carries connection info, and null otherwise.
   */
  @Nullable
  public DatabaseConnectionInfo getConnectionInfo() {
    return (DatabaseConnectionInfo)(myDataSource instanceof DatabaseConnectionInfo ? myDataSource : null);
  }

  @NotNull
  public DbTableElement[] getMyTables() {
    checkValid();
    checkInitialized();
    return myState.third;
  }

  @NotNull
  public List<DbCatalogElement> getCatalogs() {
    checkValid();
    checkInitialized();
    return Arrays.asList(myState.first);
  }

  @NotNull
  public DbSchemaElement[] getSchemas() {
    checkValid();
    checkInitialized();
    return myState.second;
  }

  public DbTableElement findTable(final String name, final String schema, final String catalog) {
    return (DbTableElement)DbUtil.findTable(this, name, schema, catalog);
  }

  /**
   * Builds the state lazily. Tables with an empty catalog share one unnamed catalog. Tables with
   * an empty schema share one unnamed schema per catalog. Named schemas are keyed by the pair
   * [catalog name, schema name], so the same schema name under two catalogs gives two elements.
   */
  private void checkInitialized() {
    if (myState != null) return;
    DbCatalogElement defaultCatalog = null;
    Map<String,DbSchemaElement> defaultSchemas = null;
    Map<List<String>,DbSchemaElement> schemas = new THashMap<List<String>, DbSchemaElement>();
    Map<String,DbCatalogElement> catalogs = new THashMap<String, DbCatalogElement>();
    DatabaseTableLongInfo[] tables = myDataSource.getMyTables();
    DbTableElement[] tmpTables = new DbTableElement[tables.length];
    int i = 0;
    for(DatabaseTableLongInfo t:tables) {
      String catalogName = t.getCatalog();
      String schemaName = t.getSchema();
      DbCatalogElement catalog;
      if (StringUtil.isNotEmpty(catalogName)) {
        if (catalogs.containsKey(catalogName)) {
          catalog = catalogs.get(catalogName);
        } else {
          catalog = new DbCatalogElementImpl(this, catalogName);
          catalogs.put(catalogName, catalog);
        }
      } else {
        // Created the first time a table lacks a catalog name. Named catalogs are never empty, so
        // the unnamed catalog's name "" cannot clash with theirs.
        if (defaultCatalog == null) {
          defaultCatalog = new DbCatalogElementImpl(this, "");
        }
        catalog = defaultCatalog;
      }
      DbSchemaElement schema;
      if (StringUtil.isNotEmpty(schemaName)) {
        // Named schemas are kept per catalog, keyed by catalog and schema name.
        List<String> key = Arrays.asList(catalog.getName(), schemaName);
        if (schemas.containsKey(key)) {
          schema = schemas.get(key);
        } else {
          schema = new DbSchemaElementImpl(catalog, schemaName);
          schemas.put(key, schema);
        }
      } else {
        // Unnamed schemas are keyed by catalog name, giving at most one per catalog.
        if (defaultSchemas == null) {
          defaultSchemas = new THashMap<String, DbSchemaElement>();
        }
        DbSchemaElement unnamedSchema = defaultSchemas.get(catalog.getName());
        if (unnamedSchema == null) {
          schema = new DbSchemaElementImpl(catalog, "");
          defaultSchemas.put(catalog.getName(), schema);
        } else {
          schema = unnamedSchema;
        }
      }
      // The left index is evaluated before i++ runs, so both arrays use the same position for each
      // table and the tables keep their source order.
      tmpTables[i] = new DbTableElementImpl(schema, tables[i++]);
    }
    // Sized for the named catalogs plus one slot for the unnamed catalog. toArray fills the front,
    // and the unnamed catalog goes in the last slot.
    DbCatalogElement[] tmpCatalogs = new DbCatalogElement[catalogs.size() + (defaultCatalog == null ? 0 : 1)];
    catalogs.values().toArray(tmpCatalogs);
    if (defaultCatalog != null) {
      tmpCatalogs[tmpCatalogs.length - 1] = defaultCatalog;
    }

    // Named schemas fill the front of the array. The loop then adds exactly defaultSchemas.size()
    // unnamed ones after them.
    DbSchemaElement[] tmpSchemas = new DbSchemaElement[schemas.size() + (defaultSchemas == null ? 0 : defaultSchemas.size())];
    schemas.values().toArray(tmpSchemas);
    if (defaultSchemas != null) {
      Iterator<DbSchemaElement> it = defaultSchemas.values().iterator();
      // Example: tables (C1,S1), (C1,none) and (none,S1) give two named schemas, [C1,S1] and
      // ["",S1], plus one unnamed schema for C1, so the array has length 3 and index 2 holds the
      // unnamed schema.
      for(int si = schemas.size(); si < tmpSchemas.length; si++) {
        tmpSchemas[si] = it.next();
      }
    }
    myState = Trinity.create(tmpCatalogs, tmpSchemas, tmpTables);
  }

  /**
   * Makes two passes over the elements: the first counts those whose parent is the given element
   * (compared by identity), and the second copies them in order. Array.newInstance is given the
   * class so the result has the exact element type. No matches gives an empty array.
   */
  protected static <T extends PsiElement> T[] getAllElementsWithParent(final T[] elements, final PsiElement parent, final Class<T> clazz) {
    int count = 0;
    for(T e:elements) {
      if (e.getParent() == parent) {
        count++;
      }
    }
    //noinspection unchecked
    final T[] result = (T[])Array.newInstance(clazz, count);
    int pos = 0;
    for(T e:elements) {
      if (e.getParent() == parent) {
        result[pos++] = e;
      }
    }
    return result;
  }

  public DataSourceInfo getDelegate() {
    return myDataSource;
  }
}
