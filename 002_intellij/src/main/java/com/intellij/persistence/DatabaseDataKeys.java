/*
 * Declares two user-data keys, one for a data source element and one for a drag-and-drop target.
 * The private constructor prevents instances.
 */
package com.intellij.persistence;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.util.Key;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.ide.dnd.DnDTarget;

public class DatabaseDataKeys {
  public static final Key<DbDataSourceElement> DATA_SOURCE_KEY = Key.create("DATA_SOURCE_KEY");
  public static final Key<DnDTarget> DND_TARGET_KEY = Key.create("DATABASE_DND_TARGET");

  private DatabaseDataKeys() {
  }
}
