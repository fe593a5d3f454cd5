// Stand-in for the IDE host platform: makes editors and lists those on a document.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import java.util.ArrayList;
import java.util.List;

public class EditorFactory {
  private static final EditorFactory ourInstance = new EditorFactory();

  private final List<Editor> myEditors = new ArrayList<Editor>();

  public static EditorFactory getInstance() {
    return ourInstance;
  }

  public Document createDocument(CharSequence text) {
    DocumentImpl document = new DocumentImpl();
    document.setText(text);
    return document;
  }

  public synchronized Editor createEditor(Document document, Project project) {
    Editor editor = new EditorImpl((DocumentImpl)document);
    myEditors.add(editor);
    return editor;
  }

  public synchronized void releaseEditor(Editor editor) {
    myEditors.remove(editor);
  }

  /**
   * The project is ignored, so every editor on the document is returned, while the platform keeps
   * only that project's editors.
   */
  public synchronized Editor[] getEditors(Document document, Project project) {
    List<Editor> result = new ArrayList<Editor>();
    for (Editor editor : myEditors) {
      if (editor.getDocument() == document) result.add(editor);
    }
    return result.toArray(new Editor[result.size()]);
  }
}
