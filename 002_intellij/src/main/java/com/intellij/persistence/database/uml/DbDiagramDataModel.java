/*
 * Builds and holds the graph for a database diagram. User choices are kept as three sets: tables
 * added by name, whole data sources added, and tables explicitly removed; updateDataModel turns
 * them into table nodes and foreign-key edges. getAllTables widens the choices by following
 * foreign keys to referenced tables and then filters out invalid and removed tables. Nodes are
 * created for the tables that remain, and edges are drawn only between two tables that both have
 * nodes. refreshDataModel clears nodes and edges before updating, while updateDataModel alone does
 * not clear them.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseForeignKeyInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.persistence.database.psi.DbTableElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.StringBuilderSpinAllocator;

import gnu.trove.THashSet;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbDiagramDataModel extends DiagramDataModel<DbElement> {
  /**
   * Data sources the user added; each valid one contributes all of its tables on every update.
   */
  private final Set<DbDataSourceElement> myDataSourcesAddedByUser = new THashSet<DbDataSourceElement>();
  /**
   * Keyed by table name, so a second table with the same name replaces the first, and removal by
   * name drops whichever is stored.
   */
  private final Map<String, DbTableElement> myTablesAddedByUser = new HashMap<String, DbTableElement>();
  /**
   * Tables hidden by the user; they stay out of the diagram even when reached through a data
   * source or a foreign key, until addElement is called for them again.
   */
  private final Set<DbTableElement> myTablesRemovedByUser = new THashSet<DbTableElement>();

  public DbDiagramDataModel(Project project, DbElement element, DiagramProvider<DbElement> provider) {
    super(project, provider);
    // The initial element is only recorded as a user choice; a null element, or one that is
    // neither a table nor a data source, is ignored, and no nodes exist until updateDataModel
    // runs.
    addElementInner(element);
  }

  /**
   * Filled by updateDataModel; edges hold node objects from this set, and removeElement matches
   * edges to a node by identity.
   */
  private final Collection<DiagramNode<DbElement>> myNodes = new HashSet<DiagramNode<DbElement>>();
  private final Collection<DiagramEdge<DbElement>> myEdges = new HashSet<DiagramEdge<DbElement>>();

  @NotNull
  public Collection<DiagramNode<DbElement>> getNodes() {
    return myNodes;
  }

  @NotNull
  public Collection<DiagramEdge<DbElement>> getEdges() {
    return myEdges;
  }

  @NotNull
  @NonNls
  public String getNodeName(DiagramNode<DbElement> node) {
    DbElement element = node.getIdentifyingElement();
    // For a table named orders this yields the element type's name, a space, then "orders".
    return element.getType().getName() + " " + element.getName();
  }

  public void removeNode(DiagramNode<DbElement> node) {
    removeElement(node.getIdentifyingElement());
  }

  public DiagramNode<DbElement> addElement(final DbElement element) {
    addElementInner(element);
    if (element instanceof DbTableElement) {
      myTablesRemovedByUser.remove(element);
    }
    // No node is returned; the table appears only after the next model update builds it.
    return null;
  }

  private void addElementInner(final DbElement element) {
    if (element instanceof DbTableElement) {
      myTablesAddedByUser.put(element.getName(), (DbTableElement)element);
    }
    else if (element instanceof DbDataSourceElement) {
      myDataSourcesAddedByUser.add((DbDataSourceElement)element);
    }
  }

  public void refreshDataModel() {
    // Clearing first is needed because updateDataModel only adds, so stale nodes and edges from
    // earlier passes would otherwise remain.
    clearAll();
    updateDataModel();
  }

  @NotNull
  public ModificationTracker getModificationTracker() {
    return DbPsiFacade.getInstance(getProject());
  }

  private void clearAll() {
    myEdges.clear();
    myNodes.clear();
  }

  private boolean isAllowedToShow(DbTableElement tableElement) {
    if (tableElement == null)
      return false;
    if (!tableElement.isValid())
      return false;
    return !myTablesRemovedByUser.contains(tableElement);
  }

  public synchronized void updateDataModel() {
    final Set<DbTableElement> tables = getAllTables();

    // Maps each shown table to its node so a foreign key can be resolved to a target node; a key
    // whose referenced table has no entry gets no edge.
    final Map<DbTableElement, DbDiagramNode> map = new HashMap<DbTableElement, DbDiagramNode>();
    for (final DbTableElement tableElement : tables) {
      if (isAllowedToShow(tableElement)) {
        final DbDiagramNode node = new DbDiagramNode(tableElement, getProvider());
        map.put(tableElement, node);
        myNodes.add(node);
      }
    }

    for (final DbDiagramNode node : map.values()) {
      final DbTableElement table = node.getIdentifyingElement();
      // Labels are unique per source table only, so two foreign keys of one table with the same
      // column pairing produce a single edge.
      final Set<String> uniqueLabels = new THashSet<String>();
      for (DatabaseForeignKeyInfo key : table.getForeignKeys()) {
        String name = key.getName();
        final DbDiagramNode target = map.get(key.getRefTable());
        if (target != null) {
          final StringBuilder sourceLabel = StringBuilderSpinAllocator.alloc();
          final StringBuilder targetLabel = StringBuilderSpinAllocator.alloc();
          try {
            final String[] sourceNames = key.getColumnNames();
            // For a key on columns a, b referencing x, y the loop builds "a, b" and "x, y", giving
            // the label "a, b:x, y".
            for (int i = 0; i < sourceNames.length; i++) {
              if (sourceLabel.length() > 0) sourceLabel.append(", ");
              if (targetLabel.length() > 0) targetLabel.append(", ");
              sourceLabel.append(sourceNames[i]);
              final DatabaseColumnInfo refColumn = key.getRefColumn(i);
              if (refColumn != null) {
                targetLabel.append(refColumn.getName());
              }
            }
            final String label = sourceLabel + ":" + targetLabel;
            if (!uniqueLabels.add(label)) continue; // do not show duplicating labels in diagram
            addEdge(node, target, new DiagramRelationshipInfoAdapter("REFERENCES", DiagramLineType.SOLID, label) {

              // The DELTA shape goes on the start end of the edge, which is the referencing
              // table's node.
              public Shape getStartArrow() {
                return DELTA;
              }
            }, name);
          }
          finally {
            // Runs on every path, including the continue for a duplicate label, so both builders
            // always go back to the allocator.
            StringBuilderSpinAllocator.dispose(sourceLabel);
            StringBuilderSpinAllocator.dispose(targetLabel);
          }
        }
      }
    }


  }

  public void addEdge(final DiagramNode<DbElement> from, final DiagramNode<DbElement> to, final DiagramRelationshipInfo relationship, final String name) {
    addEdge(from, to, relationship, name, myEdges);
  }

  /**
   * Skips a new edge only when source, target and relationship are the same objects as an existing
   * edge; because each foreign key in updateDataModel creates a new relationship object, that
   * check never matches there.
   */
  private static void addEdge(final DiagramNode<DbElement> from,
                              final DiagramNode<DbElement> to,
                              final DiagramRelationshipInfo relationship,
                              final String name,
                              final Collection<DiagramEdge<DbElement>> storage) {
    for (DiagramEdge edge : storage) {
      if (edge.getSource() == from && edge.getTarget() == to) {
        if (edge.getRelationship() == relationship) {
          return;
        }
      }
    }
    // A null name is stored as an empty string.
    storage.add(new DbEdge(from, to, StringUtil.notNullize(name), relationship));
  }

  private Set<DbTableElement> getAllTables() {
    final Set<DbTableElement> tables = new HashSet<DbTableElement>();
    // Tables added by name seed a worklist, and the tables of each valid data source are handled
    // directly; every referenced table they queue is then handled in turn until the worklist is
    // empty, giving all tables reachable by foreign keys.
    final LinkedList<DbTableElement> list = new LinkedList<DbTableElement>(myTablesAddedByUser.values());

    for (final DbDataSourceElement dataSource : myDataSourcesAddedByUser) {
      if (!dataSource.isValid()) continue;
      for (DbTableElement table : dataSource.getMyTables()) {
        addTableAndReferences(tables, list, table);
      }
    }
    while (!list.isEmpty()) {
      addTableAndReferences(tables, list, list.removeFirst());
    }

    final Collection<DbTableElement> invalidTables = new ArrayList<DbTableElement>(tables.size());
    tables.remove(null);
    for (final DbTableElement table : tables) {
      if (!table.isValid()) {
        invalidTables.add(table);
      }
    }

    // Removed and invalid tables are dropped only after the traversal, so tables reached through
    // them are still included.
    tables.removeAll(myTablesRemovedByUser);
    tables.removeAll(invalidTables);

    return tables;
  }


  private static void addTableAndReferences(final Set<DbTableElement> tables, final LinkedList<DbTableElement> list, final DbTableElement table) {
    // Returning when the table is already in the set stops cycles in foreign-key references; an
    // invalid table stays in the set, but its keys are not followed, and getAllTables drops it
    // later.
    if (!tables.add(table)) return;
    if (!table.isValid()) return;
    for (final DatabaseForeignKeyInfo info : table.getForeignKeys()) {
      final DatabaseTableLongInfo targetTable = info.getRefTable();
      // Only references that resolve to table elements are followed; a table may still be queued
      // twice, and the add check then skips it the second time.
      if (targetTable instanceof DbTableElement && !tables.contains(targetTable)) {
        list.add((DbTableElement)targetTable);
      }
    }
  }

  /**
   * Matches nodes by name alone. Only a table can have a node.
   */
  @Nullable
  public DiagramNode<DbElement> findNode(final PsiElement psiElement) {
    // Returns the first node in set iteration order whose element has the table's name, so tables
    // with the same name in different data sources match the same node.
    for (DiagramNode<DbElement> node : myNodes) {
      final DbElement dbElement = node.getIdentifyingElement();
      final String name = dbElement.getName();
      if (name != null && psiElement instanceof DbTableElement && name.equals(((DbTableElement)psiElement).getName())) {
        return node;
      }
    }
    return null;
  }

  public boolean contains(final PsiElement psiElement) {
    return findNode(psiElement) != null;
  }

  public void dispose() {
  }

  public void removeElement(final DbElement element) {
    // Because findNode matches only tables, a data source takes the first branch, which only drops
    // a table of the same name from the added map; the data source itself stays in
    // myDataSourcesAddedByUser.
    final DiagramNode<DbElement> node = findNode(element);
    if (node == null) {
      myTablesAddedByUser.remove(element.getName());
    }
    else {
      // Edges touching the node are collected first and removed afterwards, since removing from
      // the HashSet while iterating it would throw ConcurrentModificationException.
      final Collection<DiagramEdge<DbElement>> edges = new ArrayList<DiagramEdge<DbElement>>();
      for (DiagramEdge<DbElement> edge : myEdges) {
        if (edge.getTarget() == node || edge.getSource() == node) {
          edges.add(edge);
        }
      }
      myEdges.removeAll(edges);
      myNodes.remove(node);

      if (element instanceof DbTableElement) {
        // Recording the table as removed keeps it out of later updates even when a data source or
        // foreign key would bring it back.
        myTablesRemovedByUser.add((DbTableElement)element);
        myTablesAddedByUser.remove(element.getName());
      }
    }
  }
}
