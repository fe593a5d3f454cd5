// Stand-in for the IDE host platform: a console with an input editor of a language above its output.
package com.intellij.execution.console;

import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;

public class LanguageConsoleImpl implements Disposable {
  public PsiFile getFile() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public Editor getConsoleEditor() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public Editor getCurrentEditor() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public Document getEditorDocument() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void setPrompt(String prompt) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void setInputText(String text) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void setLanguage(Language language) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void setUiUpdateRunnable(Runnable runnable) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void flushAllUiUpdates() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void setFullEditorMode(boolean fullEditorMode) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void setFullEditorActions(ActionGroup actions) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void addCurrentToHistory(TextRange textRange, boolean erase, boolean preserveMarkup) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void dispose() {
  }
}
