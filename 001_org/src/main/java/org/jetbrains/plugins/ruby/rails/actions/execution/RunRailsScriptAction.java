package org.jetbrains.plugins.ruby.rails.actions.execution;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * An action that runs a script of the module's Rails application.
 */
public abstract class RunRailsScriptAction extends AnAction {
  /**
   * Enabled and visible for a Ruby module with a Rails application.
   */
  public static void setEnableAndVisibilityFlags(@NotNull AnActionEvent event) {
    final Module module = RModuleUtil.getModule(event.getDataContext());
    final boolean enabled = module != null && RModuleUtil.hasRubySupport(module) && RailsFacetUtil.hasRailsSupport(module);
    event.getPresentation().setEnabled(enabled);
    event.getPresentation().setVisible(enabled);
  }
}
