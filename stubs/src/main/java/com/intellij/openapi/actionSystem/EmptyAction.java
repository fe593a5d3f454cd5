// Stand-in for the IDE host platform: an action that only carries a text and shortcuts from plugin.xml.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import org.jetbrains.annotations.Nullable;

public class EmptyAction extends AnAction {
  public void actionPerformed(AnActionEvent e) {
  }

  /**
   * Gives the action the text, icon and shortcuts of the action registered under the id.
   */
  public static void setupAction(AnAction action, String id, @Nullable JComponent component) {
    AnAction registered = ActionManager.getInstance().getAction(id);
    if (registered == null) return;
    Presentation template = action.getTemplatePresentation();
    template.setText(registered.getTemplatePresentation().getText());
    template.setDescription(registered.getTemplatePresentation().getDescription());
    if (template.getIcon() == null) template.setIcon(registered.getTemplatePresentation().getIcon());
    action.registerCustomShortcutSet(registered.getShortcutSet(), component);
  }
}
