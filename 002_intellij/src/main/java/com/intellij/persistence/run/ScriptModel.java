package com.intellij.persistence.run;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.Nullable;

/**
 * The statements of a script, with their parameters.
 */
public interface ScriptModel {
  int getStatementsCount();

  /**
   * The statement at the offset, or -1.
   */
  int getStatementAt(int offset);

  TextRange getStatementRange(int index);

  String getStatementText(int index, boolean substituteParameters);

  String[] getParameterNames(int index);

  @Nullable
  String getParameterValue(int index, String name);

  void setParameterValue(int index, String name, String value);

  ScriptModel subModel(TextRange range);

  void documentChanged(Document document);
}
