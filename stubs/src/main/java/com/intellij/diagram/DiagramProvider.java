// Stand-in for the IDE host platform: a kind of diagram, registered on the diagram.Provider extension point, with the
// managers that find its elements, build its model and name its nodes.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider> EP_NAME = ExtensionPointName.create("com.intellij.diagram.Provider");

  @Nullable
  public static DiagramProvider findByID(String id) {
    for (DiagramProvider provider : EP_NAME.getExtensions()) {
      if (provider.getID().equals(id)) {
        return provider;
      }
    }
    return null;
  }

  public abstract String getID();

  public abstract DiagramVisibilityManager createVisibilityManager();

  public abstract DiagramNodeContentManager getNodeContentManager();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public abstract DiagramRelationshipManager<T> getRelationshipManager();

  public abstract DiagramDataModel<T> createDataModel(Project project, @Nullable T element, @Nullable VirtualFile file);

  public abstract DiagramExtras<T> getExtras();

  public abstract String getActionName(boolean popup);

  public abstract String getPresentableName();
}
