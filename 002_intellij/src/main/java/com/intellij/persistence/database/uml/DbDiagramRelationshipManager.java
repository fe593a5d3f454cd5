package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.persistence.database.psi.DbElement;

/**
 * Database diagrams have no relationships beside the foreign-key edges of their model.
 */
public class DbDiagramRelationshipManager implements DiagramRelationshipManager<DbElement> {
}
