// Stand-in for the IDE host platform: finds a diagram's elements in a data context and gives their titles and contents.
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;

import java.util.Collection;

public interface DiagramElementManager<T> {
  T findInDataContext(DataContext context);

  Collection<T> findElementsInDataContext(DataContext context);

  boolean isAcceptableAsNode(Object element);

  Object[] getNodeElements(T element);

  boolean canCollapse(T element);

  boolean isContainerFor(T parent, T child);

  String getElementTitle(T element);

  SimpleColoredText getPresentableName(Object element);

  SimpleColoredText getPresentableType(Object element);

  String getElementDescription(T element);
}
