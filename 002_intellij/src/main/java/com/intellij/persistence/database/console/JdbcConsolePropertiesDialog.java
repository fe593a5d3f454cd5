package com.intellij.persistence.database.console;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.persistence.run.DefaultValuesExtractor;
import javax.swing.JComponent;

/**
 * The JDBC console's settings: general, text mode and export.
 */
public class JdbcConsolePropertiesDialog extends DialogWrapper {
  public JdbcConsolePropertiesDialog(Project project) {
    super(project);
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  protected JComponent createCenterPanel() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public General getGeneral() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public TextMode getTextMode() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public Export getExport() {
    throw new UnsupportedOperationException("D9: the JDBC console");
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
  }
}
