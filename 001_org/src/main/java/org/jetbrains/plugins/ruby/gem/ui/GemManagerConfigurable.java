/*
 * Serves the gems settings page by handing each Configurable call to a GemManagerPanel. The panel
 * is built in createComponent() for the project's Ruby module and that module's Ruby SDK. It is
 * disposed and dropped in disposeUIResources(). The platform's order of calls matters: isModified,
 * apply and reset read myPanel, so they work only between createComponent and disposeUIResources.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * The gems settings page of a project: the gem manager panel of its Ruby module and that module's Ruby SDK.
 */
public class GemManagerConfigurable implements Configurable {
  private final Project myProject;
  /**
   * Null until createComponent runs and again after disposeUIResources.
   */
  private GemManagerPanel myPanel;

  public GemManagerConfigurable(Project project) {
    myProject = project;
  }

  public String getDisplayName() {
    return RBundle.message("gems.settings.name");
  }

  public JComponent createComponent() {
    final Module module = RModuleUtil.getModuleWithRubySupport(myProject);
    // The module and SDK are looked up each time the component is built, so a reopened page
    // reflects the current project setup.
    myPanel = GemManagerPanel.create(myProject, module, RubySdkType.findRubySdkForModule(module), null);
    return myPanel.getMainPanel();
  }

  public boolean isModified() {
    return myPanel.isModified();
  }

  public void apply() {
    myPanel.apply();
  }

  public void reset() {
    myPanel.reset();
  }

  public void disposeUIResources() {
    // Disposing the panel before dropping the reference releases whatever it registered with the
    // Disposer.
    Disposer.dispose(myPanel);
    myPanel = null;
  }
}
