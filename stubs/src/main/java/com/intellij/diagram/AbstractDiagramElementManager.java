// Stand-in for the IDE host platform: an element manager that knows its provider.
package com.intellij.diagram;

import com.intellij.ui.SimpleTextAttributes;

import java.awt.Font;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  public static final SimpleTextAttributes DEFAULT_TITLE_ATTR = new SimpleTextAttributes(Font.BOLD, null);

  private DiagramProvider<T> myProvider;

  public void setUmlProvider(DiagramProvider<T> provider) {
    myProvider = provider;
  }

  public DiagramProvider<T> getUmlProvider() {
    return myProvider;
  }
}
