// Stand-in for the IDE host platform: a context menu of actions.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ActionPopupMenu {
  private final JPopupMenu myMenu = new JPopupMenu();

  ActionPopupMenu(final String place, ActionGroup group, final Component invoker) {
    for (final AnAction action : group.getChildren(null)) {
      if (action == null) {
        myMenu.addSeparator();
        continue;
      }
      JMenuItem item = new JMenuItem(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon());
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(myMenu.getInvoker()), place,
                                                  action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
          action.update(event);
          if (event.getPresentation().isEnabled()) {
            action.actionPerformed(event);
          }
        }
      });
      myMenu.add(item);
    }
  }

  public JPopupMenu getComponent() {
    return myMenu;
  }
}
