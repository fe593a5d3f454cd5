// Stand-in for the IDE host platform: makes and lists editors.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public class EditorFactory {
  private static final EditorFactory ourInstance = new EditorFactory();

  public static EditorFactory getInstance() {
    return ourInstance;
  }

  public Editor[] getEditors(Document document, Project project) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
