// Stand-in for the IDE host platform: shows a settings page in a dialog that applies its changes on OK.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import javax.swing.JComponent;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil ourInstance = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return ourInstance;
  }

  /**
   * Whether the changes were applied.
   */
  public boolean editConfigurable(Project project, final Configurable configurable) {
    final JComponent component = configurable.createComponent();
    configurable.reset();
    final DialogWrapper dialog = new DialogWrapper(project, true) {
      {
        setTitle(configurable.getDisplayName());
        init();
      }

      protected JComponent createCenterPanel() {
        return component;
      }
    };
    dialog.show();
    boolean applied = false;
    try {
      // Unlike the platform, where a failed apply leaves the dialog open, the dialog has already
      // closed here, and OK with nothing modified returns false.
      if (dialog.isOK() && configurable.isModified()) {
        configurable.apply();
        applied = true;
      }
    }
    catch (ConfigurationException e) {
      Messages.showErrorDialog(project, e.getMessage(), configurable.getDisplayName());
    }
    finally {
      configurable.disposeUIResources();
    }
    return applied;
  }
}
