/*
 * Moves the value separator and null text of a DefaultValuesExtractor between the export dialog,
 * the extractor and a PropertiesComponent. The separator is kept escaped in storage, as typed in
 * the dialog, and is unescaped each time it reaches the extractor.
 */
package com.intellij.persistence.database.console;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.run.DefaultValuesExtractor;
import org.jetbrains.annotations.NonNls;

/**
 * Keeps the export settings of the values extractor.
 */
public class DataExportPropertiesComponent {
  @NonNls private static final String PROPERTY_VALUE_SEPARATOR = "JdbcConsole.Export.ValueSeparator";
  @NonNls private static final String PROPERTY_NULL_TEXT = "JdbcConsole.Export.NullText";

  private DataExportPropertiesComponent() {
  }

  public static void restoreExporterProperties(DefaultValuesExtractor valuesExtractor, PropertiesComponent storage) {
    // A key that was never stored leaves the extractor's current value. A stored separator is
    // unescaped, so the stored text \t becomes a tab.
    if (storage.isValueSet(PROPERTY_VALUE_SEPARATOR)) {
      valuesExtractor.setValueSeparator(StringUtil.unescapeStringCharacters(storage.getValue(PROPERTY_VALUE_SEPARATOR)));
    }
    if (storage.isValueSet(PROPERTY_NULL_TEXT)) {
      valuesExtractor.setNullText(storage.getValue(PROPERTY_NULL_TEXT));
    }
  }

  /**
   * The dialog's export values go to the extractor and are stored.
   */
  public static void storeExporterProperties(DefaultValuesExtractor valuesExtractor, PropertiesComponent storage,
                                             JdbcConsolePropertiesDialog.Export export) {
    valuesExtractor.setValueSeparator(StringUtil.unescapeStringCharacters(export.getValueSeparator()));
    valuesExtractor.setNullText(export.getNullText());
    // The raw dialog text is stored, not the unescaped value, so restoreExporterProperties can
    // unescape it again on the next load.
    storage.setValue(PROPERTY_VALUE_SEPARATOR, export.getValueSeparator());
    storage.setValue(PROPERTY_NULL_TEXT, export.getNullText());
  }
}
