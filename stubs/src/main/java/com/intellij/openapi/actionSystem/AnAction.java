// Stand-in for the IDE host platform: an action; update() decides whether it is enabled, actionPerformed() does it.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.DataManager;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet = CustomShortcutSet.EMPTY;

  public AnAction() {
  }

  public AnAction(String text) {
    myTemplatePresentation.setText(text);
  }

  public AnAction(String text, String description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public ShortcutSet getShortcutSet() {
    return myShortcutSet;
  }

  public void setShortcutSet(ShortcutSet shortcutSet) {
    myShortcutSet = shortcutSet;
  }

  /**
   * Binds the shortcuts to this action in the component: its key strokes perform the action there.
   */
  public void registerCustomShortcutSet(ShortcutSet shortcutSet, @Nullable final JComponent component) {
    myShortcutSet = shortcutSet;
    if (component == null) return;
    for (Shortcut shortcut : shortcutSet.getShortcuts()) {
      if (shortcut instanceof KeyboardShortcut) {
        final KeyStroke keyStroke = ((KeyboardShortcut)shortcut).getFirstKeyStroke();
        // Only the first key stroke of each keyboard shortcut is bound, so a two-stroke shortcut
        // fires on its first stroke, unlike the platform, which waits for the second.
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, this);
        component.getActionMap().put(this, new AbstractAction() {
          public void actionPerformed(ActionEvent e) {
            AnActionEvent event = new AnActionEvent(null, DataManager.getInstance().getDataContext(component), "", getTemplatePresentation().clone(),
                                                    ActionManager.getInstance(), 0);
            update(event);
            if (event.getPresentation().isEnabled()) {
              AnAction.this.actionPerformed(event);
            }
          }
        });
      }
    }
  }

  public void update(AnActionEvent e) {
  }

  public void beforeActionPerformedUpdate(AnActionEvent e) {
    update(e);
  }

  public abstract void actionPerformed(AnActionEvent e);
}
