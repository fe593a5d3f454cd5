// Stand-in for the IDE host platform: the host's "Run..." command: lists the project's run configurations and a new one
// of each registered type, shows the chosen one's editor in a dialog, and on OK keeps it and runs it with the runner that
// can run it.
package com.intellij.execution.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.RunnerRegistry;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import javax.swing.JComponent;

import java.util.ArrayList;
import java.util.List;

public class ChooseRunConfigurationAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(PlatformDataKeys.PROJECT.getData(e.getDataContext()) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    final RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
    final List<RunnerAndConfigurationSettings> existing = runManager.getAllSettings();
    final ConfigurationType[] types = ConfigurationTypeUtil.CONFIGURATION_TYPE_EP.getExtensions();
    final List<String> names = new ArrayList<String>();
    for (RunnerAndConfigurationSettings settings : existing) {
      names.add(settings.toString());
    }
    for (ConfigurationType type : types) {
      names.add("New " + type.getDisplayName());
    }
    if (names.isEmpty()) {
      return;
    }
    final int chosen = Messages.showChooseDialog("Run configuration:", "Run", names.toArray(new String[names.size()]), names.get(0), null);
    if (chosen < 0 || chosen >= names.size()) {
      return;
    }
    final RunnerAndConfigurationSettings settings;
    if (chosen < existing.size()) {
      settings = existing.get(chosen);
    }
    else {
      final ConfigurationType type = types[chosen - existing.size()];
      settings = runManager.createRunConfiguration(type.getDisplayName(), type.getConfigurationFactories()[0]);
    }
    // Unlike the IDE's Run popup, which starts a chosen existing configuration at once, this stub
    // opens the editor dialog for existing configurations too and runs only on OK.
    if (!edit(project, settings.getConfiguration())) {
      return;
    }
    runManager.addConfiguration(settings, false);
    execute(project, settings.getConfiguration(), DefaultRunExecutor.getRunExecutorInstance());
  }

  /**
   * Shows the configuration's editor (a configuration without one needs none); OK applies it. Returns whether it was OK.
   */
  @SuppressWarnings("unchecked")
  private static boolean edit(Project project, final RunConfiguration configuration) {
    final SettingsEditor<RunConfiguration> editor = (SettingsEditor<RunConfiguration>)configuration.getConfigurationEditor();
    if (editor == null) {
      return true;
    }
    editor.resetFrom(configuration);
    final DialogWrapper dialog = new DialogWrapper(project) {
      {
        setTitle(configuration.getName());
        init();
      }

      protected JComponent createCenterPanel() {
        return editor.getComponent();
      }

      protected void doOKAction() {
        try {
          editor.applyTo(configuration);
          super.doOKAction();
        }
        catch (ConfigurationException e) {
          setErrorText(e.getMessage());
        }
      }
    };
    dialog.show();
    editor.dispose();
    return dialog.isOK();
  }

  /**
   * Runs the configuration; a failure to start is shown as an error message.
   */
  public static void execute(Project project, RunConfiguration configuration, Executor executor) {
    final ProgramRunner runner = RunnerRegistry.getInstance().getRunner(executor.getId(), configuration);
    try {
      if (runner == null) {
        throw new ExecutionException("No runner can run " + configuration.getName());
      }
      runner.execute(executor, new ExecutionEnvironment(executor, runner, configuration, project));
    }
    catch (ExecutionException ex) {
      Messages.showErrorDialog(project, ex.getMessage(), "Cannot run " + configuration.getName());
    }
  }
}
