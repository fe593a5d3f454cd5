// Stand-in for the IDE host platform: a project's runs (a project service).
package com.intellij.execution;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

public class ExecutionManager {
  private final RunContentManager myContentManager = new RunContentManager();

  public static ExecutionManager getInstance(Project project) {
    return ServiceManager.getService(project, ExecutionManager.class);
  }

  public RunContentManager getContentManager() {
    return myContentManager;
  }
}
