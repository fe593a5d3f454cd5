package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.attacher.GemAttacherService;

/**
 * When the project opens, starts watching each module's gem requirements and attaches the gems the
 * modules need; tells the editors again when a change was scanned.
 */
public class MissingGemsCheckComponent implements ProjectComponent {
  private final Project myProject;

  public MissingGemsCheckComponent(Project project) {
    myProject = project;
  }

  public void projectOpened() {
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      GemRequirementsChangeWatcher.getInstance(module).start();
      GemAttacherService.getInstance(module).attach();
    }
  }

  public void showRecheckNotification() {
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      MissingGemFind.getInstance(module).initNotificationsComponent();
    }
  }

  public void projectClosed() {
  }

  @NotNull
  public String getComponentName() {
    return "MissingGemsCheckComponent";
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }
}
