/*
 * Is enabled only when the event carries a project, and when run opens the settings dialog with a
 * new GemManagerConfigurable for that project.
 */
package org.jetbrains.plugins.ruby.gem.module.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import org.jetbrains.plugins.ruby.gem.ui.GemManagerConfigurable;

/**
 * The banner's settings link: the gems settings page.
 */
public class ShowGemSettingsAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.PROJECT) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    // A new configurable is built on each run and passed with the project to editConfigurable.
    ShowSettingsUtil.getInstance().editConfigurable(project, new GemManagerConfigurable(project));
  }
}
