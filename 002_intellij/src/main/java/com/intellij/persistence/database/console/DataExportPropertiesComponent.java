package com.intellij.persistence.database.console;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.persistence.run.DefaultValuesExtractor;

/**
 * Keeps the export settings of the values extractor.
 */
public class DataExportPropertiesComponent {
  private DataExportPropertiesComponent() {
  }

  public static void restoreExporterProperties(DefaultValuesExtractor valuesExtractor, PropertiesComponent storage) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public static void storeExporterProperties(DefaultValuesExtractor valuesExtractor, PropertiesComponent storage,
                                             JdbcConsolePropertiesDialog.Export export) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
