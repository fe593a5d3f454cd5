package com.intellij.persistence.run;

import com.intellij.persistence.database.console.ExternalObjectConverter;
import java.util.List;

/**
 * Turns result values into text through the object converter.
 */
public class DefaultValuesExtractor implements TabularDataHandler.ValuesExtractor {
  private final ExternalObjectConverter myConverter;

  public DefaultValuesExtractor(ExternalObjectConverter converter) {
    myConverter = converter;
  }

  public ExternalObjectConverter getConverter() {
    return myConverter;
  }

  public static int guessJdbcType(TabularDataHandler.Column column) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public String getPlainValue(TabularDataHandler.Column column, TabularDataHandler.Row row) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void extractValues(StringBuilder sb, TabularDataHandler.Column[] columns, List<TabularDataHandler.Row> rows, boolean header,
                            int[] columnIndices) {
    throw new UnsupportedOperationException("D10: the result table");
  }
}
