/*
 * Forwards each ScriptModel call unchanged to the wrapped model, which getDelegate exposes.
 * Subclasses can override single calls and keep the rest.
 */
package com.intellij.persistence.run;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;

/**
 * A script model that passes every call to another.
 */
public class DelegatingScriptModel implements ScriptModel {
  private final ScriptModel myDelegate;

  public DelegatingScriptModel(ScriptModel delegate) {
    myDelegate = delegate;
  }

  public ScriptModel getDelegate() {
    return myDelegate;
  }

  public int getStatementsCount() {
    return myDelegate.getStatementsCount();
  }

  public int getStatementAt(int offset) {
    return myDelegate.getStatementAt(offset);
  }

  public TextRange getStatementRange(int index) {
    return myDelegate.getStatementRange(index);
  }

  public String getStatementText(int index, boolean substituteParameters) {
    return myDelegate.getStatementText(index, substituteParameters);
  }

  public String[] getParameterNames(int index) {
    return myDelegate.getParameterNames(index);
  }

  public String getParameterValue(int index, String name) {
    return myDelegate.getParameterValue(index, name);
  }

  public void setParameterValue(int index, String name, String value) {
    myDelegate.setParameterValue(index, name, value);
  }

  public ScriptModel subModel(TextRange range) {
    // Returns the delegate's own sub-model unwrapped, so overrides in a subclass do not carry into
    // it.
    return myDelegate.subModel(range);
  }

  public void documentChanged(Document document) {
    myDelegate.documentChanged(document);
  }
}
