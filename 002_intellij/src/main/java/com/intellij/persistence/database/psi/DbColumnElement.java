/*
 * Declares a column element that is also column info, under a table.
 */
package com.intellij.persistence.database.psi;

import com.intellij.persistence.database.DatabaseColumnInfo;

public interface DbColumnElement extends DbElement, DatabaseColumnInfo {
  DbTableElement getDbParent();
}
