// Stand-in for the IDE host platform: how an edge is drawn: its line, label and arrows.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Polygon;
import java.awt.Shape;

public interface DiagramRelationshipInfo {
  Shape DELTA = new Polygon(new int[]{0, -5, 5}, new int[]{0, 10, 10}, 3);

  DiagramLineType getLineType();

  String getLabel();

  Shape getStartArrow();
}
