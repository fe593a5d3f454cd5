/*
 * Adapts database elements for the diagram framework: it picks database elements out of the action
 * data context, decides which elements may become nodes, and supplies node contents, titles and
 * display names. Tables and data sources are accepted as nodes, nodes cannot be collapsed, and a
 * node's content is the element's database children.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbTableElement;
import com.intellij.psi.PsiElement;
import com.intellij.ui.SimpleColoredText;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DbDiagramElementManager extends AbstractDiagramElementManager<DbElement> {
  public DbElement findInDataContext(final DataContext context) {
    // Gives null when the context holds no element or holds one that is not a database element.
    final PsiElement e = LangDataKeys.PSI_ELEMENT.getData(context);
    return e instanceof DbElement ? (DbElement)e : null;
  }

  @NotNull
  public Collection<DbElement> findElementsInDataContext(DataContext context) {
    final PsiElement[] elements = LangDataKeys.PSI_ELEMENT_ARRAY.getData(context);
    if (elements != null) {
      // An empty or missing selection yields an immutable empty list; otherwise non-database
      // elements are dropped and duplicates collapse in the set, so the result has no defined
      // order.
      if (elements.length == 0) return Collections.emptyList();
      final Set<DbElement> result = new HashSet<DbElement>();
      for (PsiElement element : elements) {
        if (element instanceof DbElement) {
          result.add((DbElement)element);
        }
      }
      return result;
    }
    return Collections.emptyList();
  }

  public boolean isAcceptableAsNode(final Object element) {
    return element instanceof DbTableElement || element instanceof DbDataSourceElement;
  }

  public Object[] getNodeElements(final DbElement element) {
    // An invalid element shows no content instead of being asked for its children.
    if (!element.isValid()) return DbElement.EMPTY_ARRAY;
    return element.getDbChildren().toArray();
  }

  public boolean canCollapse(final DbElement element) {
    return false;
  }

  public boolean isContainerFor(final DbElement parent, final DbElement child) {
    // Only the direct parent counts, compared by identity, so elements nested deeper are not
    // contained.
    return child.getParent() == parent;
  }

  public String getElementTitle(final DbElement element) {
    return element.getType().getName() + " " + element.getName();
  }

  public SimpleColoredText getPresentableName(final Object element) {
    // Objects that are not database elements get no name.
    return element instanceof DbElement ? new SimpleColoredText(((DbElement)element).getName(), DEFAULT_TITLE_ATTR) : null;
  }

  public SimpleColoredText getPresentableType(final Object element) {
    return null;
  }

  public String getElementDescription(final DbElement element) {
    return element.getTypeName() + " " + element.getName();
  }
}
