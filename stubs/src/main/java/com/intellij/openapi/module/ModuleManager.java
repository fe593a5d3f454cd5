// Stand-in for the IDE host platform: the modules of a project (a project service): here the one module the launcher
// made, none in the default project.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import host.ProjectImpl;
import org.jetbrains.annotations.NotNull;

public class ModuleManager {
  private final Project myProject;

  public ModuleManager(Project project) {
    myProject = project;
  }

  public static ModuleManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, ModuleManager.class);
  }

  @NotNull
  public Module[] getModules() {
    final Module module = ((ProjectImpl)myProject).getModule();
    return module == null ? new Module[0] : new Module[]{module};
  }
}
