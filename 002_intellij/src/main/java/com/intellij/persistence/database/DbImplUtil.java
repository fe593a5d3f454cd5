package com.intellij.persistence.database;

import com.intellij.openapi.util.Comparing;
import com.intellij.persistence.database.psi.DbElement;
import java.math.BigDecimal;
import java.util.Arrays;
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

  /**
   * Equal values, arrays by their elements, and numbers of different classes by their decimal value.
   */
  public static boolean valuesEqual(Object value1, Object value2) {
    if (value1 instanceof Number && value2 instanceof Number && value1.getClass() != value2.getClass()) {
      return new BigDecimal(value1.toString()).compareTo(new BigDecimal(value2.toString())) == 0;
    }
    return Comparing.equal(value1, value2) || value1 != null && value1.getClass().isArray() && value2 != null &&
                                              value2.getClass().isArray() && Arrays.deepEquals(new Object[]{value1}, new Object[]{value2});
  }
}
