/*
 * A modal settings dialog with three titled panels stacked vertically. Callers reach the panels
 * through the General, TextMode and Export interfaces: they fill them with setters before showing
 * the dialog and read them back afterwards. Each panel lays labels and inputs in a two-column
 * grid, built row by row by the row helper. Numbers are typed as text and read back with 0 as the
 * fallback. The text mode separator is unescaped when read, while the export value separator comes
 * back as typed, and DataExportPropertiesComponent unescapes and stores it.
 */
package com.intellij.persistence.database.console;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.run.DefaultValuesExtractor;
import java.awt.GridLayout;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The JDBC console's settings: general, text mode and export. The text fields show separators escaped, and give them
 * back unescaped.
 */
public class JdbcConsolePropertiesDialog extends DialogWrapper {
  /**
   * The panels are built by field initializers, which run before the constructor calls init.
   */
  private final GeneralPanel myGeneral = new GeneralPanel();
  private final TextModePanel myTextMode = new TextModePanel();
  private final ExportPanel myExport = new ExportPanel();

  public JdbcConsolePropertiesDialog(Project project) {
    super(project);
    setTitle("JDBC Console Properties");
    // init calls createCenterPanel, which needs the three panel fields already set.
    init();
  }

  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(titled(myGeneral, "General"));
    panel.add(titled(myTextMode, "Text Mode"));
    panel.add(titled(myExport, "Export"));
    return panel;
  }

  /**
   * Sets the border on the same panel and returns it, so it can be added in one expression.
   */
  private static JPanel titled(JPanel panel, String title) {
    panel.setBorder(BorderFactory.createTitledBorder(title));
    return panel;
  }

  /**
   * Adds a label and then a 20-column field; in a two-column GridLayout each call fills exactly
   * one row.
   */
  private static JTextField row(JPanel panel, String label) {
    JTextField field = new JTextField(20);
    panel.add(new JLabel(label));
    panel.add(field);
    return field;
  }

  public General getGeneral() {
    return myGeneral;
  }

  public TextMode getTextMode() {
    return myTextMode;
  }

  public Export getExport() {
    return myExport;
  }

  public interface General {
    void setResultPageSize(int pageSize);

    int getPageSize();

    void setHistoryMaxSize(int size);

    int getHistoryMaxSize();

    void setDialect(Language dialect);

    Language getDialect();

    void setOpenResultsInNewTab(boolean newTab);

    boolean isOpenResultsInNewTab();

    void setAutocommit(boolean autocommit);

    boolean isAutocommit();
  }

  public interface TextMode {
    void setStatementsSeparator(String separator);

    String getStatementsSeparator();

    void setParamPatternEnabled(boolean enabled);

    boolean isParamPatternEnabled();

    void setParamPattern(String pattern);

    String getParamPattern();
  }

  public interface Export {
    void reset(DefaultValuesExtractor valuesExtractor);

    String getValueSeparator();

    String getNullText();
  }

  private static class GeneralPanel extends JPanel implements General {
    private final JTextField myPageSize;
    private final JTextField myHistorySize;
    private final JComboBox myDialect = new JComboBox();
    private final JCheckBox myNewTab = new JCheckBox("Open results in a new tab");
    private final JCheckBox myAutocommit = new JCheckBox("Autocommit");

    GeneralPanel() {
      // With 0 rows, GridLayout adds rows as components arrive, and the 2 columns pair each label
      // with its input.
      super(new GridLayout(0, 2));
      myPageSize = row(this, "Result page size:");
      myHistorySize = row(this, "History size:");
      add(new JLabel("Dialect:"));
      add(myDialect);
      add(myNewTab);
      add(myAutocommit);
    }

    public void setResultPageSize(int pageSize) {
      myPageSize.setText(String.valueOf(pageSize));
    }

    public int getPageSize() {
      // Blank or non-numeric text gives 0: " 50 " gives 50 after trimming, and "abc" gives 0.
      return StringUtil.parseInt(myPageSize.getText().trim(), 0);
    }

    public void setHistoryMaxSize(int size) {
      myHistorySize.setText(String.valueOf(size));
    }

    public int getHistoryMaxSize() {
      return StringUtil.parseInt(myHistorySize.getText().trim(), 0);
    }

    public void setDialect(Language dialect) {
      // The combo holds only the dialect set last. getDialect returns it, or null if none was ever
      // set.
      myDialect.removeAllItems();
      myDialect.addItem(dialect);
    }

    public Language getDialect() {
      return (Language)myDialect.getSelectedItem();
    }

    public void setOpenResultsInNewTab(boolean newTab) {
      myNewTab.setSelected(newTab);
    }

    public boolean isOpenResultsInNewTab() {
      return myNewTab.isSelected();
    }

    public void setAutocommit(boolean autocommit) {
      myAutocommit.setSelected(autocommit);
    }

    public boolean isAutocommit() {
      return myAutocommit.isSelected();
    }
  }

  private static class TextModePanel extends JPanel implements TextMode {
    private final JTextField mySeparator;
    private final JCheckBox myPatternEnabled = new JCheckBox("Parameter pattern:");
    private final JTextField myPattern = new JTextField(20);

    TextModePanel() {
      super(new GridLayout(0, 2));
      mySeparator = row(this, "Statement separator:");
      add(myPatternEnabled);
      add(myPattern);
    }

    public void setStatementsSeparator(String separator) {
      // A null separator shows as empty text and disables the field; read back it gives "".
      mySeparator.setText(StringUtil.notNullize(separator));
      mySeparator.setEnabled(separator != null);
    }

    public String getStatementsSeparator() {
      // Typed escapes become characters: the typed text \n comes back as a newline.
      return StringUtil.unescapeStringCharacters(mySeparator.getText());
    }

    public void setParamPatternEnabled(boolean enabled) {
      myPatternEnabled.setSelected(enabled);
    }

    public boolean isParamPatternEnabled() {
      return myPatternEnabled.isSelected();
    }

    public void setParamPattern(String pattern) {
      // A null pattern shows as an empty field.
      myPattern.setText(StringUtil.notNullize(pattern));
    }

    public String getParamPattern() {
      return myPattern.getText();
    }
  }

  private static class ExportPanel extends JPanel implements Export {
    private final JTextField myValueSeparator;
    private final JTextField myNullText;

    ExportPanel() {
      super(new GridLayout(0, 2));
      myValueSeparator = row(this, "Value separator:");
      myNullText = row(this, "Null text:");
    }

    public void reset(DefaultValuesExtractor valuesExtractor) {
      // The extractor's separator is escaped for display, so a tab shows as \t. getValueSeparator
      // returns the field text unchanged.
      myValueSeparator.setText(StringUtil.escapeStringCharacters(valuesExtractor.getValueSeparator()));
      myNullText.setText(valuesExtractor.getNullText());
    }

    public String getValueSeparator() {
      return myValueSeparator.getText();
    }

    public String getNullText() {
      return myNullText.getText();
    }
  }
}
