package com.intellij.persistence.database;

import com.intellij.persistence.database.psi.DbElement;
import java.util.Set;

public class DbImplUtil {
  private DbImplUtil() {
  }

  /**
   * Appends the DDL of the element and of what it holds, each element once.
   */
  public static StringBuilder generateDDL(DbElement element, StringBuilder sb, Set<DbElement> visited) {
    throw new UnsupportedOperationException("D6: the Database view");
  }

  public static boolean valuesEqual(Object value1, Object value2) {
    throw new UnsupportedOperationException("D10: the result table");
  }
}
