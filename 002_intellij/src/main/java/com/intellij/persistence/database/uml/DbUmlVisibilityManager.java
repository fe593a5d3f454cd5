package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramVisibilityManager;

/**
 * Database diagrams show every column: there are no visibility levels to choose from.
 */
public class DbUmlVisibilityManager implements DiagramVisibilityManager {
}
