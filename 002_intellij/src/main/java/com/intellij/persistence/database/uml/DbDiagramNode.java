/*
 * Wraps a table element as a diagram node of a given provider. Equality and hash code both rest on
 * the element alone, so they stay consistent and nodes built separately for one table collapse
 * into one entry in hashed sets and maps.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbTableElement;

/**
 * A table on a database diagram. Two nodes of the same table are equal.
 */
public class DbDiagramNode implements DiagramNode<DbElement> {
  private final DbTableElement myElement;
  private final DiagramProvider<DbElement> myProvider;

  public DbDiagramNode(DbTableElement element, DiagramProvider<DbElement> provider) {
    myElement = element;
    myProvider = provider;
  }

  public DbTableElement getIdentifyingElement() {
    return myElement;
  }

  public DiagramProvider<DbElement> getProvider() {
    return myProvider;
  }

  public boolean equals(Object o) {
    // The provider takes no part in the comparison, so nodes of two providers for one table also
    // compare equal.
    return o instanceof DbDiagramNode && myElement.equals(((DbDiagramNode)o).myElement);
  }

  public int hashCode() {
    // Hashes the same single field that equals compares, keeping the two in step.
    return myElement.hashCode();
  }
}
