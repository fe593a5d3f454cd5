/*
 * Registers database diagrams with the diagram framework under the id DATABASE. It creates one of
 * each helper when the provider is built and hands out those same instances on every request.
 * createDataModel builds a fresh data model seeded with the given element and ignores the virtual
 * file.
 */
package com.intellij.persistence.database.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.database.psi.DbElement;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbDiagramProvider extends DiagramProvider<DbElement> {

  /**
   * Must fit the pattern declared on getID: letters, digits, underscore and hyphen only.
   */
  public static final String ID = "DATABASE";

  private final DbUmlVisibilityManager myVisibilityManager = new DbUmlVisibilityManager();
  private final DbDiagramCategoryManager myCategoryManager = new DbDiagramCategoryManager();
  private final DbDiagramElementManager myElementManager = new DbDiagramElementManager();
  private final DbDiagramVfsResolver myVfsResolver = new DbDiagramVfsResolver();
  private final DbDiagramRelationshipManager myRelationshipManager = new DbDiagramRelationshipManager();
  private final DbDiagramExtras myExtras = new DbDiagramExtras();

  public DbDiagramProvider() {
    // Links the element manager back to this provider at construction, so the link is in place
    // before the framework asks for the manager.
    myElementManager.setUmlProvider(this);
  }

  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  public DiagramVisibilityManager createVisibilityManager() {
    // The same visibility manager instance is returned on each call, so all diagrams from this
    // provider share it.
    return myVisibilityManager;
  }

  public DiagramNodeContentManager getNodeContentManager() {
    return myCategoryManager;
  }

  public DiagramElementManager<DbElement> getElementManager() {
    return myElementManager;
  }

  public DiagramVfsResolver<DbElement> getVfsResolver() {
    return myVfsResolver;
  }

  public DiagramRelationshipManager<DbElement> getRelationshipManager() {
    return myRelationshipManager;
  }

  public DiagramDataModel<DbElement> createDataModel(@NotNull Project project, @Nullable DbElement element, @Nullable VirtualFile virtualFile) {
    // A null element is allowed here; the data model then starts with no user choices.
    return new DbDiagramDataModel(project, element, this);
  }

  @NotNull
  public DbDiagramExtras getExtras() {
    return myExtras;
  }

  public String getActionName(final boolean popup) {
    return "Visualisation";
  }

  public String getPresentableName() {
    return "DB Diagrams";
  }
}
