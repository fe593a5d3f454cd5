// Stand-in for the IDE host platform: runs work once the project is opened and initialized (a project service).
package com.intellij.openapi.startup;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class StartupManager {
  private final Project myProject;
  private final List<Runnable> myActivities = new ArrayList<Runnable>();

  public StartupManager(Project project) {
    myProject = project;
  }

  public static StartupManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, StartupManager.class);
  }

  public void runWhenProjectIsInitialized(@NotNull Runnable runnable) {
    synchronized (myActivities) {
      if (!myProject.isInitialized()) {
        myActivities.add(runnable);
        return;
      }
    }
    runnable.run();
  }

  /**
   * Called by the launcher once the project is initialized: runs what waited for it.
   */
  public void projectInitialized() {
    final List<Runnable> activities;
    synchronized (myActivities) {
      activities = new ArrayList<Runnable>(myActivities);
      myActivities.clear();
    }
    for (Runnable activity : activities) {
      activity.run();
    }
  }
}
