// Stand-in for the IDE host platform: a project manager listener that does nothing and lets projects close.
package com.intellij.openapi.project;

public class ProjectManagerAdapter implements ProjectManagerListener {
  public void projectOpened(Project project) {
  }

  public boolean canCloseProject(Project project) {
    return true;
  }

  public void projectClosed(Project project) {
  }
}
