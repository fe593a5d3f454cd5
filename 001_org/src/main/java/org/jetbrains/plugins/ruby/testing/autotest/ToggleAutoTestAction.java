package org.jetbrains.plugins.ruby.testing.autotest;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.plugins.ruby.RBundle;

/**
 * Rerunning tests whenever files change (autotest); not offered on this host, so it stays disabled.
 */
public class ToggleAutoTestAction extends AnAction {
  public ToggleAutoTestAction() {
    super(RBundle.message("testing.autotest.toggle"));
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(false);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
