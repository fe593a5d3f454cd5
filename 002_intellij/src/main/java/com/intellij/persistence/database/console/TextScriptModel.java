package com.intellij.persistence.database.console;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.persistence.run.ScriptModel;
import com.intellij.persistence.run.ScriptModelBase;

/**
 * The statements of plain SQL text, split at a separator.
 */
public class TextScriptModel extends ScriptModelBase {
  private String myStatementSeparator = ";";

  public String getStatementSeparator() {
    return myStatementSeparator;
  }

  public void setStatementSeparator(String statementSeparator) {
    myStatementSeparator = statementSeparator;
  }

  public int getStatementsCount() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public int getStatementAt(int offset) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public TextRange getStatementRange(int index) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public String getStatementText(int index, boolean substituteParameters) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public String[] getParameterNames(int index) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public String getParameterValue(int index, String name) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void setParameterValue(int index, String name, String value) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public ScriptModel subModel(TextRange range) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void documentChanged(Document document) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
