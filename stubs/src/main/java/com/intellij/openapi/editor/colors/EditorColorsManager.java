// Stand-in for the IDE host platform: the editor colour scheme; it does not change on this host.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.Disposable;

public class EditorColorsManager {
  private static final EditorColorsManager ourInstance = new EditorColorsManager();
  private final EditorColorsScheme myScheme = new EditorColorsScheme();

  public static EditorColorsManager getInstance() {
    return ourInstance;
  }

  public EditorColorsScheme getGlobalScheme() {
    return myScheme;
  }

  public void addEditorColorsListener(EditorColorsListener listener, Disposable parentDisposable) {
  }
}
