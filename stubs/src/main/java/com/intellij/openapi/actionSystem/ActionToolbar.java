// Stand-in for the IDE host platform: a row of action buttons in a Swing toolbar; each button updates and performs its action in the target component's data context.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

public class ActionToolbar {
  private final JToolBar myToolBar = new JToolBar();
  private final String myPlace;
  private JComponent myTargetComponent;

  ActionToolbar(String place, ActionGroup group, boolean horizontal) {
    myPlace = place;
    myToolBar.setFloatable(false);
    myToolBar.setOrientation(horizontal ? JToolBar.HORIZONTAL : JToolBar.VERTICAL);
    for (final AnAction action : group.getChildren(null)) {
      if (action == null) {
        myToolBar.addSeparator();
        continue;
      }
      final Presentation template = action.getTemplatePresentation();
      final JButton button = new JButton(template.getIcon());
      button.setToolTipText(template.getText());
      if (template.getIcon() == null || template.getIcon().getIconWidth() <= 0) {
        // a blank placeholder icon: the text shows instead
        button.setText(template.getText());
      }
      // Buttons never refresh their look: update() runs only on a click, unlike the platform
      // toolbar, which updates its buttons' presentation on its own.
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AnActionEvent event = createEvent(action, new MouseEvent(button, MouseEvent.MOUSE_RELEASED, e.getWhen(), e.getModifiers(), 0, 0, 1, false));
          action.update(event);
          if (event.getPresentation().isEnabled()) {
            action.actionPerformed(event);
          }
        }
      });
      myToolBar.add(button);
    }
  }

  private AnActionEvent createEvent(AnAction action, MouseEvent click) {
    DataContext context = DataManager.getInstance().getDataContext(myTargetComponent != null ? myTargetComponent : myToolBar);
    return new AnActionEvent(click, context, myPlace, action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
  }

  public JComponent getComponent() {
    return myToolBar;
  }

  public void setTargetComponent(JComponent component) {
    myTargetComponent = component;
  }
}
