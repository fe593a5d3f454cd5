// Stand-in for the IDE host platform: the roots of a project's modules, with their file index (a project service).
package com.intellij.openapi.roots;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import com.intellij.openapi.projectRoots.Sdk;

public class ProjectRootManager {
  private final ProjectFileIndex myFileIndex;

  public ProjectRootManager(Project project) {
    myFileIndex = new ProjectFileIndex(project);
  }

  public static ProjectRootManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, ProjectRootManager.class);
  }

  /**
   * None: this host gives an SDK to the module only.
   */
  public Sdk getProjectSdk() {
    return null;
  }

  @NotNull
  public ProjectFileIndex getFileIndex() {
    return myFileIndex;
  }
}
