/*
 * Declares the project's root element, which lists its data sources.
 */
package com.intellij.persistence.database.psi;

import java.util.List;

public interface DbProjectElement extends DbElement {
  List<DbDataSourceElement> getDataSources();
}
