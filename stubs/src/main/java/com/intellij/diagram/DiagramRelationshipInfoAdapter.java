// Stand-in for the IDE host platform: a relationship with a name, a line type and a label, and no arrows unless a
// subclass gives them.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;

public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  private final String myName;
  private final DiagramLineType myLineType;
  private final String myLabel;

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType, String label) {
    myName = name;
    myLineType = lineType;
    myLabel = label;
  }

  public String toString() {
    return myName;
  }

  public DiagramLineType getLineType() {
    return myLineType;
  }

  public String getLabel() {
    return myLabel;
  }

  public Shape getStartArrow() {
    return null;
  }
}
