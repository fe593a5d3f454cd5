// Stand-in for the IDE host platform: a context menu of actions; a group among them is a submenu.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ActionPopupMenu {
  private final JPopupMenu myMenu = new JPopupMenu();

  ActionPopupMenu(final String place, ActionGroup group, final Component invoker) {
    addItems(myMenu, place, group);
  }

  // a group among the actions is a submenu of its own actions
  private void addItems(JPopupMenu menu, final String place, ActionGroup group) {
    for (final AnAction action : group.getChildren(null)) {
      if (action == null) {
        menu.addSeparator();
        continue;
      }
      if (action instanceof ActionGroup) {
        final JMenu submenu = new JMenu(action.getTemplatePresentation().getText());
        addItems(submenu.getPopupMenu(), place, (ActionGroup)action);
        menu.add(submenu);
        continue;
      }
      final JMenuItem item = action instanceof ToggleAction ? new JCheckBoxMenuItem(action.getTemplatePresentation().getText())
                             : new JMenuItem(action.getTemplatePresentation().getText(), action.getTemplatePresentation().getIcon());
      // the item shows the action's state when the menu opens: enabled after its update(), a toggle's check
      myMenu.addPopupMenuListener(new PopupMenuListener() {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
          AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(myMenu.getInvoker()), place,
                                                  action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
          action.update(event);
          item.setEnabled(event.getPresentation().isEnabled());
          if (action instanceof ToggleAction) item.setSelected(((ToggleAction)action).isSelected(event));
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
        }
      });
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // the click, as a mouse event on the component the menu was shown for
          final MouseEvent click = new MouseEvent(myMenu.getInvoker(), MouseEvent.MOUSE_RELEASED, e.getWhen(), e.getModifiers(), 0, 0, 1, false);
          AnActionEvent event = new AnActionEvent(click, DataManager.getInstance().getDataContext(myMenu.getInvoker()), place,
                                                  action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
          action.update(event);
          if (event.getPresentation().isEnabled()) {
            action.actionPerformed(event);
          }
        }
      });
      menu.add(item);
    }
  }

  public JPopupMenu getComponent() {
    return myMenu;
  }
}
