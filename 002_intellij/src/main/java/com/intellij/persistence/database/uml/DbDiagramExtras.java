/*
 * Supplies diagram extras for database diagrams: no extra element providers, and a drag-and-drop
 * handler that accepts tables and data sources and passes the dropped object on unchanged as the
 * model element.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramElementsProvider;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.extras.providers.DiagramDnDProvider;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbTableElement;

public class DbDiagramExtras extends DiagramExtras<DbElement> {
  private final DiagramDnDProvider<DbElement> myDnDProvider = new DiagramDnDProvider<DbElement>() {
    public boolean isAcceptedForDnD(final Object element, final Project project) {
      return element instanceof DbTableElement || element instanceof DbDataSourceElement;
    }

    public DbElement wrapToModelObject(final Object element, final Project project) {
      // The cast relies on the object having passed isAcceptedForDnD, since both accepted types
      // are database elements.
      return (DbElement)element;
    }
  };

  public DiagramElementsProvider<DbElement>[] getElementsProviders() {
    return DiagramElementsProvider.EMPTY_ARRAY;
  }

  public DiagramDnDProvider<DbElement> getDnDProvider() {
    return myDnDProvider;
  }
}
