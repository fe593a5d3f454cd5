// Stand-in for the IDE host platform: told when projects open and close, and asked before one closes.
package com.intellij.openapi.project;

import java.util.EventListener;

public interface ProjectManagerListener extends EventListener {
  void projectOpened(Project project);

  boolean canCloseProject(Project project);

  void projectClosed(Project project);
}
