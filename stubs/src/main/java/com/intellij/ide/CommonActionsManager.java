// Stand-in for the IDE host platform: the common expand-all and collapse-all actions.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.util.IconLoader;
import javax.swing.JComponent;

public class CommonActionsManager {
  private static final CommonActionsManager ourInstance = new CommonActionsManager();

  public static CommonActionsManager getInstance() {
    return ourInstance;
  }

  /**
   * The component argument is ignored in this stub, while the platform registers the action's
   * shortcut on that component.
   */
  public AnAction createExpandAllAction(final TreeExpander expander, JComponent component) {
    return new AnAction("Expand All", "Expand all nodes", IconLoader.getIcon("/actions/expandall.png")) {
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(expander.canExpand());
      }

      public void actionPerformed(AnActionEvent e) {
        expander.expandAll();
      }
    };
  }

  public AnAction createCollapseAllAction(final TreeExpander expander, JComponent component) {
    return new AnAction("Collapse All", "Collapse all nodes", IconLoader.getIcon("/actions/collapseall.png")) {
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(expander.canCollapse());
      }

      public void actionPerformed(AnActionEvent e) {
        expander.collapseAll();
      }
    };
  }
}
