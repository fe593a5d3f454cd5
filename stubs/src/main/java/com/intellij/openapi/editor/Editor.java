// Stand-in for the IDE host platform: a text editor on a document, with its caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface Editor {
  @NotNull
  Document getDocument();

  @NotNull
  CaretModel getCaretModel();
}
