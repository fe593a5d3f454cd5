// Stand-in for the IDE host platform: a text editor on a document, with its caret.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import javax.swing.JComponent;

public interface Editor {
  @NotNull
  Document getDocument();

  @NotNull
  CaretModel getCaretModel();

  default SelectionModel getSelectionModel() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  default JComponent getComponent() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  default JComponent getContentComponent() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
