// Stand-in for the IDE host platform: the editor implementation: a text area on the document; its caret and selection
// are the text area's.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import java.awt.Font;
import java.awt.event.MouseWheelEvent;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import org.jetbrains.annotations.NotNull;

public class EditorImpl implements Editor {
  private final DocumentImpl myDocument;
  private final JTextArea myTextArea;
  private final JScrollPane myComponent;

  private final CaretModel myCaretModel = new CaretModel() {
    public int getOffset() {
      return myTextArea.getCaretPosition();
    }

    public void moveToOffset(int offset) {
      myTextArea.setCaretPosition(Math.min(offset, myDocument.getSwingDocument().getLength()));
    }
  };

  private final SelectionModel mySelectionModel = new SelectionModel() {
    public int getSelectionStart() {
      return myTextArea.getSelectionStart();
    }

    public int getSelectionEnd() {
      return myTextArea.getSelectionEnd();
    }

    public boolean hasSelection() {
      return getSelectionStart() != getSelectionEnd();
    }

    public String getSelectedText() {
      return hasSelection() ? myTextArea.getSelectedText() : null;
    }

    // Leaves the caret at endOffset, since a Swing selection runs from the caret mark to the
    // caret; the platform's selection model sets a selection without moving the caret.
    public void setSelection(int startOffset, int endOffset) {
      myTextArea.setCaretPosition(startOffset);
      myTextArea.moveCaretPosition(endOffset);
    }

    public void removeSelection() {
      myTextArea.setCaretPosition(myTextArea.getCaretPosition());
    }
  };

  public EditorImpl(DocumentImpl document) {
    myDocument = document;
    myTextArea = new JTextArea(document.getSwingDocument());
    myTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
    myComponent = new JScrollPane(myTextArea);
  }

  /**
   * Whether the wheel event asks to change the font size: the wheel with Ctrl held.
   */
  public static boolean isChangeFontSize(MouseWheelEvent e) {
    return e.isControlDown();
  }

  @NotNull
  public Document getDocument() {
    return myDocument;
  }

  @NotNull
  public CaretModel getCaretModel() {
    return myCaretModel;
  }

  public SelectionModel getSelectionModel() {
    return mySelectionModel;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public JComponent getContentComponent() {
    return myTextArea;
  }
}
