// Stand-in for the IDE host platform: a document over a Swing text document, with a stamp that grows on each change.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import org.jetbrains.annotations.NotNull;

public class DocumentImpl implements Document {
  private final PlainDocument myDocument = new PlainDocument();
  private volatile long myModificationStamp;

  public DocumentImpl() {
    myDocument.addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        myModificationStamp++;
      }

      public void removeUpdate(DocumentEvent e) {
        myModificationStamp++;
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  public PlainDocument getSwingDocument() {
    return myDocument;
  }

  @NotNull
  public String getText() {
    try {
      return myDocument.getText(0, myDocument.getLength());
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Changes the text without asking for a write action; the platform's document allows changes
   * only inside a write action.
   */
  public void setText(@NotNull CharSequence text) {
    try {
      myDocument.replace(0, myDocument.getLength(), text.toString(), null);
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  public long getModificationStamp() {
    return myModificationStamp;
  }
}
