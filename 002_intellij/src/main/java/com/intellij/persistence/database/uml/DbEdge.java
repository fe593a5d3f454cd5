/*
 * Holds an edge's two end nodes, a label and its relationship info exactly as given. Every field
 * is final and set once in the constructor. The class defines no equals of its own, so two edges
 * built for the same key stay distinct objects.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.persistence.database.psi.DbElement;

/**
 * A foreign key on a database diagram: from the table that holds it to the table it refers to.
 */
public class DbEdge implements DiagramEdge<DbElement> {
  private final DiagramNode<DbElement> mySource;
  private final DiagramNode<DbElement> myTarget;
  private final String myName;
  private final DiagramRelationshipInfo myRelationship;

  /**
   * Stores the arguments without checks; the edge runs from source to target in the order they are
   * passed.
   */
  public DbEdge(DiagramNode<DbElement> source, DiagramNode<DbElement> target, String name, DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myName = name;
    myRelationship = relationship;
  }

  public DiagramNode<DbElement> getSource() {
    return mySource;
  }

  public DiagramNode<DbElement> getTarget() {
    return myTarget;
  }

  public DiagramRelationshipInfo getRelationship() {
    return myRelationship;
  }

  public String getName() {
    return myName;
  }
}
