// Stand-in for the IDE host platform: sorts the elements inside a node into categories.
package com.intellij.diagram;

public interface DiagramNodeContentManager {
  DiagramCategory[] getContentCategories();

  boolean isInCategory(Object element, DiagramCategory category);
}
