// Stand-in for the IDE host platform: the open projects and the default project, which exists without an opened
// folder (an application service).
package com.intellij.openapi.project;

import com.intellij.openapi.components.ServiceManager;
import host.ProjectImpl;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A concrete class in this stub, holding its own project and listener lists, while the platform's
 * ProjectManager is abstract and an implementation does the work.
 */
public class ProjectManager {
  private final List<Project> myOpenProjects = new CopyOnWriteArrayList<Project>();
  private final List<ProjectManagerListener> myListeners = new CopyOnWriteArrayList<ProjectManagerListener>();
  private Project myDefaultProject;

  public static ProjectManager getInstance() {
    return ServiceManager.getService(ProjectManager.class);
  }

  public synchronized Project getDefaultProject() {
    if (myDefaultProject == null) {
      myDefaultProject = ProjectImpl.createDefault();
    }
    return myDefaultProject;
  }

  @NotNull
  public Project[] getOpenProjects() {
    return myOpenProjects.toArray(new Project[myOpenProjects.size()]);
  }

  public void projectOpened(@NotNull Project project) {
    myOpenProjects.add(project);
    for (ProjectManagerListener listener : myListeners) {
      listener.projectOpened(project);
    }
  }

  public void projectClosed(@NotNull Project project) {
    myOpenProjects.remove(project);
    for (ProjectManagerListener listener : myListeners) {
      listener.projectClosed(project);
    }
  }


  public void addProjectManagerListener(ProjectManagerListener listener) {
    myListeners.add(listener);
  }

  public void removeProjectManagerListener(ProjectManagerListener listener) {
    myListeners.remove(listener);
  }

  /**
   * Closes the project, saving its state, unless a listener objects.
   */
  public boolean closeProject(Project project) {
    for (ProjectManagerListener listener : myListeners) {
      if (!listener.canCloseProject(project)) return false;
    }
    try {
      ((ProjectImpl)project).close();
    }
    catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return true;
  }
}
