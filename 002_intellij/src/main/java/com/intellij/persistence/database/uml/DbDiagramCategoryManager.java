/*
 * Sorts diagram node content into two categories, key columns and other columns, by whether a
 * column element reports itself primary. Key columns come first in the category array. Anything
 * that is not a column element falls into neither category, and an unrecognised category matches
 * nothing.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramCategory;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.database.psi.DbColumnElement;

public class DbDiagramCategoryManager extends AbstractDiagramNodeContentManager {
  private static final DiagramCategory COLUMNS = new DiagramCategory("Columns", DatabaseIcons.DATASOURCE_COLUMN_ICON, true);
  private static final DiagramCategory ID_COLUMNS = new DiagramCategory("Key Columns", DatabaseIcons.DATASOURCE_PK_COLUMN_ICON, true);
  private static final DiagramCategory[] CATEGORIES = new DiagramCategory[] {ID_COLUMNS, COLUMNS};

  public DiagramCategory[] getContentCategories() {
    return CATEGORIES;
  }

  public boolean isInCategory(final Object element, final DiagramCategory category) {
    if (COLUMNS.equals(category)) {
      // Only non-primary columns match here, so each column falls into exactly one of the two
      // categories.
      return element instanceof DbColumnElement && !((DbColumnElement)element).isPrimary();
    }
    else if (ID_COLUMNS.equals(category)) {
      return element instanceof DbColumnElement && ((DbColumnElement)element).isPrimary();
    }
    return false;
  }
}
