package com.intellij.persistence.database;

import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbTableElement;
import gnu.trove.THashSet;
import java.util.Set;
import org.jetbrains.annotations.Nullable;
import com.intellij.lang.Language;
import com.intellij.lang.PlainTextLanguage;
import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.database.psi.DbColumnElement;
import com.intellij.persistence.database.psi.DbProjectElement;
import java.util.ArrayList;
import java.util.List;

public class DbUtil {
  private DbUtil() {
  }

  /**
   * The names of the project's data sources, global ones included, in lower case.
   */
  public static Set<String> getExistingDataSourceNames(Project project) {
    Set<String> names = new THashSet<String>();
    for (DataSource dataSource : DataSourceManager.getInstance(project).getDataSources()) {
      names.add(dataSource.getName().toLowerCase());
    }
    return names;
  }

  /**
   * The non-empty names of the element and of its parents below the data source, joined by '.'; "" for none.
   */
  public static String getQualifiedName(@Nullable DbElement element) {
    List<String> names = new ArrayList<String>();
    for (DbElement e = element; e != null && !(e instanceof DbDataSourceElement) && !(e instanceof DbProjectElement); e = e.getDbParent()) {
      if (StringUtil.isNotEmpty(e.getName())) names.add(0, e.getName());
    }
    return StringUtil.join(names, ".");
  }

  /**
   * The table's non-empty catalog, schema and name joined by '.', each quoted where the data source needs it:
   * for the same table, the same string as getQualifiedName of its element.
   */
  public static String getTableQualifiedName(DatabaseTableData table, boolean quote) {
    List<String> names = new ArrayList<String>();
    for (String name : new String[]{table.getCatalog(), table.getSchema(), table.getName()}) {
      if (StringUtil.isNotEmpty(name)) names.add(quote ? table.getDataSource().quoteIdentifierIfNeeded(name) : name);
    }
    return StringUtil.join(names, ".");
  }

  /**
   * The data source's table of that name, schema and catalog; a null and an empty schema or catalog are alike.
   */
  @Nullable
  public static DbElement findTable(DbDataSourceElement dataSource, String name, String schema, String catalog) {
    for (DbTableElement table : dataSource.getMyTables()) {
      if (table.getName().equalsIgnoreCase(name) && StringUtil.notNullize(table.getSchema()).equalsIgnoreCase(StringUtil.notNullize(schema)) &&
          StringUtil.notNullize(table.getCatalog()).equalsIgnoreCase(StringUtil.notNullize(catalog))) {
        return table;
      }
    }
    return null;
  }

  @Nullable
  public static DbElement findTable(DbDataSourceElement dataSource, @Nullable DatabaseTableLongInfo table) {
    return table == null ? null : findTable(dataSource, table.getName(), table.getSchema(), table.getCatalog());
  }

  @Nullable
  public static DbElement findColumn(@Nullable DbTableElement table, String name) {
    if (table == null) return null;
    for (DbColumnElement column : table.getColumns()) {
      if (column.getName().equalsIgnoreCase(name)) return column;
    }
    return null;
  }

  /**
   * No SQL language is known to this plug-in's host: the console edits plain text.
   */
  public static Language guessSqlDialect(Project project, LocalDataSource dataSource) {
    return PlainTextLanguage.INSTANCE;
  }
}
