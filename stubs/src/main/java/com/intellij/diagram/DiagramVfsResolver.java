// Stand-in for the IDE host platform: names a diagram's element for a saved diagram and finds it again by that name.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

public interface DiagramVfsResolver<T> {
  String getQualifiedName(T element);

  T resolveElementByFQN(String fqn, Project project);
}
