// Stand-in for the IDE host platform: the host's "Run" command: runs the selected run configuration of the project.
package com.intellij.execution.actions;

import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;

public class RunConfigurationAction extends AnAction {
  public void update(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    e.getPresentation().setEnabled(project != null && RunManagerEx.getInstanceEx(project).getSelectedConfiguration() != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    final RunnerAndConfigurationSettings settings = RunManagerEx.getInstanceEx(project).getSelectedConfiguration();
    ChooseRunConfigurationAction.execute(project, settings.getConfiguration(), DefaultRunExecutor.getRunExecutorInstance());
  }
}
