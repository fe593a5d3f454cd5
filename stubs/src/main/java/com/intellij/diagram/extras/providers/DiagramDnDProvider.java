// Stand-in for the IDE host platform: takes objects dropped onto a diagram as its elements.
package com.intellij.diagram.extras.providers;

import com.intellij.openapi.project.Project;

public interface DiagramDnDProvider<T> {
  boolean isAcceptedForDnD(Object element, Project project);

  T wrapToModelObject(Object element, Project project);
}
