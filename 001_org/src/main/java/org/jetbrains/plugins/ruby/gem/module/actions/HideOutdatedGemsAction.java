/*
 * Is enabled whenever the event carries a module, and when run asks that module's outdated-gems
 * notifier to hide its banner.
 */
package org.jetbrains.plugins.ruby.gem.module.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;

import org.jetbrains.plugins.ruby.gem.module.OutdatedGemsRequirementsNotifier;

/**
 * The banner's close link: hides the banner until the requirements next change.
 */
public class HideOutdatedGemsAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(LangDataKeys.MODULE) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final Module module = e.getData(LangDataKeys.MODULE);
    // update keeps the action disabled without a module, so module is expected to be non-null
    // here.
    OutdatedGemsRequirementsNotifier.getInstance(module).hideNotifier();
  }
}
