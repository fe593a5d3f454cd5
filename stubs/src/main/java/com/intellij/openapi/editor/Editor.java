// Stand-in for the IDE host platform: a text editor on a document, with its caret and selection.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import javax.swing.JComponent;

public interface Editor {
  @NotNull
  Document getDocument();

  @NotNull
  CaretModel getCaretModel();

  SelectionModel getSelectionModel();

  /**
   * The editor with its scroll pane.
   */
  JComponent getComponent();

  /**
   * The text component itself.
   */
  JComponent getContentComponent();
}
