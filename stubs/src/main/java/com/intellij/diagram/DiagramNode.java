// Stand-in for the IDE host platform: a node of a diagram, standing for one element.
package com.intellij.diagram;

public interface DiagramNode<T> {
  T getIdentifyingElement();
}
