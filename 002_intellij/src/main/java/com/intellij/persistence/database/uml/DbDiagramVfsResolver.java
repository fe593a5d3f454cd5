/*
 * Converts tables and data sources to and from string names: a data source is named by its unique
 * id, and a table by that id, a dot, and its qualified name. Resolution splits at the first dot,
 * looks up the data source, then scans its tables for a matching qualified name.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.persistence.database.DbUtil;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.persistence.database.psi.DbTableElement;

public class DbDiagramVfsResolver implements DiagramVfsResolver<DbElement> {
  public String getQualifiedName(final DbElement element) {
    // Any other kind of element yields null.
    return element instanceof DbTableElement
           ? element.getDataSource().getUniqueId() + '.' + DbUtil.getQualifiedName(element)
           : element instanceof DbDataSourceElement ? element.getDataSource().getUniqueId() : null;
  }

  public DbElement resolveElementByFQN(final String fqn, final Project project) {
    // Splitting at the first dot means "ds.public.users" looks up data source "ds" and then a
    // table whose qualified name is "public.users".
    final int idx = fqn.indexOf('.');
    final DbDataSourceElement dataSource =
        DbPsiFacade.getInstance(project).findDataSource(idx == -1 ? fqn : fqn.substring(0, idx));
    // Without a dot the data source itself is the result, and a missing data source gives null in
    // both cases.
    if (dataSource == null || idx == -1) return dataSource;
    final String qname = fqn.substring(idx + 1);
    for (DbTableElement element : dataSource.getMyTables()) {
      if (Comparing.equal(qname, DbUtil.getQualifiedName(element))) return element;
    }
    return null;
  }
}
