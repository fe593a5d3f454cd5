// Stand-in for the IDE host platform: the host's "Settings" for a project: each settings page registered on
// com.intellij.projectConfigurable, created through the project, in turn.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableEP;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import host.ComponentContainer;

public class ShowSettingsAction extends AnAction {
  public static final ExtensionPointName<ConfigurableEP> PROJECT_CONFIGURABLES = ExtensionPointName.create("com.intellij.projectConfigurable");

  /**
   * Disabled here when there is no project, while the platform's Settings action stays enabled and
   * then shows the default project's settings.
   */
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.PROJECT) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    for (ConfigurableEP page : PROJECT_CONFIGURABLES.getExtensions()) {
      final Configurable configurable = (Configurable)((ComponentContainer)project).instantiate(ComponentContainer.loadClass(page.instance));
      ShowSettingsUtil.getInstance().editConfigurable(project, configurable);
    }
  }
}
