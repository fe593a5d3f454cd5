/*
 * Wraps a database element, such as a data source, table, column or key, as a tree node descriptor
 * that draws it and answers data requests from actions. getChildren supplies the child elements
 * for the tree. update builds the label from getElementName, plus a gray suffix that depends on
 * the element kind. calcData answers navigation by trying, in order, the element's delegate, a
 * table virtual file, a lookup through DbPsiFacade, and finally the element itself. Equality and
 * hashing go through ComparableObjectCheck, with the wrapped element as the only equality object,
 * and most rendering steps first check that the element is still valid.
 */
package com.intellij.persistence.database.view;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.javaee.dataSource.DatabaseTableFieldData;
import com.intellij.javaee.dataSource.SQLUtil;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.TypeSafeDataProvider;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DatabaseTableKeyInfo;
import com.intellij.persistence.database.DbUtil;
import com.intellij.persistence.database.psi.DbCatalogElement;
import com.intellij.persistence.database.psi.DbColumnElement;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.persistence.database.psi.DbTableElement;
import com.intellij.persistence.database.vfs.DatabaseTableVirtualFileImpl;
import com.intellij.pom.Navigatable;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.update.ComparableObject;
import com.intellij.util.ui.update.ComparableObjectCheck;

import java.awt.Color;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class DatabaseNode extends PresentableNodeDescriptor implements TypeSafeDataProvider, ComparableObject {
  public static final DatabaseNode[] EMPTY_ARRAY = new DatabaseNode[0];

  private final DbElement myElement;

  public DatabaseNode(DbElement element, NodeDescriptor parent) {
    super(element.getProject(), parent);
    myElement = element;
  }

  public DbElement getElement() {
    return myElement;
  }

  /**
   * Invalid elements yield no children. A data source lists its tables through getMyTables instead
   * of getDbChildren, so its tables appear directly beneath it.
   */
  public static DbElement[] getChildren(DbElement element) {
    if (!element.isValid()) {
      return DbElement.EMPTY_ARRAY;
    }
    if (element instanceof DbDataSourceElement) {
      return ((DbDataSourceElement)element).getMyTables();
    }
    final List<? extends DbElement> children = element.getDbChildren();
    return children.toArray(new DbElement[children.size()]);
  }

  protected String getNewNodeText() {
    return getElementName(getElement());
  }

  /**
   * Returns null for an invalid element. A table shows its bare name only when its data source has
   * exactly one catalog holding exactly one schema. With two schemas in one catalog, for example,
   * it gets DbUtil's qualified name, so same-named tables in different schemas can be told apart.
   */
  @Nullable
  public static String getElementName(DbElement element) {
    if (!element.isValid()) {
      return null;
    }
    if (element instanceof DbColumnElement) {
      return element.getName();
    }
    if (element instanceof DbTableElement) {
      DbDataSourceElement dataSource = element.getDataSource();
      List<DbCatalogElement> catalogs = dataSource.getCatalogs();
      final boolean singleSchema = catalogs.size() == 1 && catalogs.get(0).getSchemas().size() == 1;
      return singleSchema ? element.getName() : DbUtil.getQualifiedName(element);
    }
    return element.getName();
  }

  protected void update(final PresentationData presentation) {
    final DbElement element = getElement();
    if (!element.isValid()) {
      return;
    }
    presentation.setChanged(true);
    presentation.setIcons(getNewOpenIcon());
    presentation.setClosedIcon(getNewClosedIcon());
    final String nodeText = getNewNodeText();
    // An empty or null name falls back to the localized no-name text. An invalid node is drawn
    // with a red waved underline.
    presentation
        .addText(new ColoredFragment(StringUtil.isNotEmpty(nodeText) ? nodeText : DatabaseMessages.message("node.noname"), null, isValid()
                                                                                                          ? SimpleTextAttributes.REGULAR_ATTRIBUTES
                                                                                                          : new SimpleTextAttributes(
                                                                                                              SimpleTextAttributes.STYLE_WAVED,
                                                                                                              getColor(),
                                                                                                              Color.red)));
    presentation.setTooltip(getTooltip());
    // When a data source has one catalog with one schema, the schema's qualified name is appended
    // in gray italics, because getElementName then shows that data source's tables unqualified.
    if (element instanceof DbDataSourceElement) {
      DbDataSourceElement dataSource = (DbDataSourceElement)element;
      List<DbCatalogElement> catalogs = dataSource.getCatalogs();
      final boolean singleSchema = catalogs.size() == 1 && catalogs.get(0).getSchemas().size() == 1;
      if (singleSchema) {
        String qualifiedSchemaName = DbUtil.getQualifiedName(catalogs.get(0).getSchemas().get(0));
        if (StringUtil.isNotEmpty(qualifiedSchemaName)) {
          presentation.addText(" (" + qualifiedSchemaName + ")", SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
        }
      }
    }
    // Adds a suffix by element kind. A column gets its JDBC type in lower case, plus an
    // auto-increment marker. A table gets its lower-cased type title. A key gets its column names
    // joined by commas, e.g. ": (id,name)".
    if (element instanceof DbColumnElement) {
      presentation.addText(": " + StringUtil.toLowerCase(SQLUtil.getJdbcTypeName((DbColumnElement)element)), SimpleTextAttributes.GRAYED_ATTRIBUTES);
      if (((DbColumnElement)element).isAutoIncrement()) {
        presentation.addText(" (auto increment)", SimpleTextAttributes.GRAYED_ATTRIBUTES);
      }
    }
    else if (element instanceof DbTableElement) {
      presentation.addText(": " + StringUtil.toLowerCase(((DbTableElement)element).getTableType().getTitle()), SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
    else if (element instanceof DatabaseTableKeyInfo) {
      presentation.addText(": (" + StringUtil.join(((DatabaseTableKeyInfo)element).getColumnNames(), ",") + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES);
    }
  }

  public PresentableNodeDescriptor getChildToHighlightAt(final int index) {
    return null;
  }

  protected Icon getNewOpenIcon() {
    return getElement().getIcon(Iconable.ICON_FLAG_OPEN);
  }

  protected Icon getNewClosedIcon() {
    return getElement().getIcon(Iconable.ICON_FLAG_CLOSED);
  }

  /**
   * Only NAVIGATABLE and PSI_ELEMENT are answered; any other key leaves the sink untouched.
   */
  public void calcData(final DataKey key, final DataSink sink) {
    if (PlatformDataKeys.NAVIGATABLE.equals(key)) {
      final DbElement element = getElement();
      final Object delegate = element.getDelegate();
      if (delegate instanceof Navigatable) {
        sink.put(PlatformDataKeys.NAVIGATABLE, (Navigatable)delegate);
      }
      else {
        // A table delegate that is not navigatable itself is opened through its table virtual
        // file, if one is found for this project.
        final DatabaseTableVirtualFileImpl virtualFile = delegate instanceof DatabaseTableData
                                                         ? DatabaseTableVirtualFileImpl.findFile(myProject, (DatabaseTableData)delegate)
                                                         : null;
        if (virtualFile != null) {
          sink.put(PlatformDataKeys.NAVIGATABLE, new OpenFileDescriptor(myProject, virtualFile));
        }
        else {
          final DbElement navigatable = getDbElement(getProject(), delegate);
          // If neither the delegate nor a looked-up element can navigate, the node's own element
          // is used, so NAVIGATABLE is always filled.
          sink.put(PlatformDataKeys.NAVIGATABLE, navigatable == null ? element : navigatable);
        }
      }
    }
    else if (LangDataKeys.PSI_ELEMENT.equals(key)) {
      sink.put(LangDataKeys.PSI_ELEMENT, getElement());
    }
  }

  /**
   * Maps a table or field delegate back to a DbElement. It finds the data source by its unique id
   * in the project's DbPsiFacade, then the table by name, schema and catalog. Returns null for
   * other delegates or when either lookup fails.
   */
  @Nullable
  private static DbElement getDbElement(final Project project, final Object delegate) {
    final DatabaseTableData table = delegate instanceof DatabaseTableData
                                    ? (DatabaseTableData)delegate
                                    : delegate instanceof DatabaseTableFieldData
                                      ? ((DatabaseTableFieldData)delegate).getTable()
                                      : null;
    if (table == null) {
      return null;
    }
    final DbDataSourceElement dataSource = DbPsiFacade.getInstance(project).findDataSource(table.getDataSource().getUniqueId());
    final DbTableElement tableElement = dataSource == null ? null : dataSource.findTable(table.getName(), table.getSchema(), table.getCatalog());
    // delegate differs from table only when it was a DatabaseTableFieldData, so the cast below
    // holds and the column is found by the field's name.
    if (tableElement != null && delegate != table) {
      return tableElement.findColumn(((DatabaseTableFieldData)delegate).getName());
    }
    return tableElement;
  }

  public boolean isValid() {
    return getElement().isValid();
  }

  /**
   * Returns null once the element is invalid, otherwise the same element.
   */
  public DbElement updateElement() {
    if (!getElement().isValid()) {
      return null;
    }
    return getElement();
  }

  public String getTooltip() {
    return getElement().getTypeName();
  }

  public int getWeight() {
    return getElement().getWeight();
  }

  @Override
  public String toString() {
    final DbElement element = getElement();
    // Falls back to the descriptor's default text when the element is null or invalid.
    if (element != null && element.isValid()) {
      return getElementName(element);
    }
    return super.toString();
  }

  /**
   * The wrapped element is the single value that equals and hashCode compare through
   * ComparableObjectCheck.
   */
  public Object[] getEqualityObjects() {
    return new Object[]{myElement};
  }

  @Override
  public final boolean equals(final Object o) {
    return ComparableObjectCheck.equals(this, o);
  }

  @Override
  public final int hashCode() {
    return ComparableObjectCheck.hashCode(this, super.hashCode());
  }
}
