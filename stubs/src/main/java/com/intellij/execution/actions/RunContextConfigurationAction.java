// Stand-in for the IDE host platform: the host's "Run" on a selected file or folder: asks each configuration producer,
// reuses a matching configuration or keeps the new one as the temporary configuration, and runs it. Enabled when a
// producer offers a configuration.
package com.intellij.execution.actions;

import com.intellij.execution.PsiLocation;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

public class RunContextConfigurationAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(findProducer(e) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final RuntimeConfigurationProducer producer = findProducer(e);
    if (producer == null) {
      return;
    }
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    final RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
    final ConfigurationContext context = createContext(e);
    RunnerAndConfigurationSettings settings =
      producer.findExistingConfiguration(context.getLocation(), context, runManager.getConfigurationSettings(producer.getConfigurationType()));
    if (settings == null) {
      settings = producer.getConfiguration();
      runManager.setTemporaryConfiguration(settings);
    }
    ChooseRunConfigurationAction.execute(project, settings.getConfiguration(), DefaultRunExecutor.getRunExecutorInstance());
  }

  private static ConfigurationContext createContext(AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    final VirtualFile file = PlatformDataKeys.VIRTUAL_FILE.getData(e.getDataContext());
    if (project == null || file == null) {
      return null;
    }
    final PsiManager psiManager = PsiManager.getInstance(project);
    final PsiElement element = file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
    return element == null ? null : new ConfigurationContext(new PsiLocation<PsiElement>(project, LangDataKeys.MODULE.getData(e.getDataContext()), element));
  }

  private static RuntimeConfigurationProducer findProducer(AnActionEvent e) {
    final ConfigurationContext context = createContext(e);
    if (context == null) {
      return null;
    }
    // This stub takes the first producer, in extension order, that offers a configuration; the IDE
    // collects the offers of all producers and picks the preferred one or lets the user choose.
    for (RuntimeConfigurationProducer prototype : RuntimeConfigurationProducer.RUNTIME_CONFIGURATION_PRODUCER.getExtensions()) {
      final RuntimeConfigurationProducer producer = prototype.createProducer(context.getLocation(), context);
      if (producer.getConfiguration() != null) {
        return producer;
      }
    }
    return null;
  }
}
