// Stand-in for the IDE host platform: the line an edge is drawn with.
package com.intellij.diagram.presentation;

public enum DiagramLineType {
  SOLID
}
