// Stand-in for the IDE host platform: the key under which a file keeps its document.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.Key;

public class FileDocumentManagerImpl {
  public static final Key<Document> DOCUMENT_KEY = Key.create("DOCUMENT_KEY");

  private FileDocumentManagerImpl() {
  }
}
