// Stand-in for the IDE host platform: the keymap: a key stroke that the plugin.xml of an action names (one that does
// work, not an EmptyAction, which only lends its shortcuts) performs that action in the focused component's data
// context, when it is enabled there.
package host;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.EmptyAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.application.ApplicationManager;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

class Keymap implements KeyEventDispatcher {
  private static boolean ourInstalled;

  static synchronized void install() {
    if (ourInstalled || GraphicsEnvironment.isHeadless()) return;
    ourInstalled = true;
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new Keymap());
  }

  public boolean dispatchKeyEvent(KeyEvent e) {
    if (e.getID() != KeyEvent.KEY_PRESSED || ApplicationManager.getApplication() == null) return false;
    final KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);
    for (String id : ApplicationImpl.getRegistry().getActionIdsWithShortcuts()) {
      final AnAction action = ActionManager.getInstance().getAction(id);
      if (action == null || action instanceof EmptyAction) continue;
      for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
        if (shortcut instanceof KeyboardShortcut && keyStroke.equals(((KeyboardShortcut)shortcut).getFirstKeyStroke())) {
          final AnActionEvent event = new AnActionEvent(e, DataManager.getInstance().getDataContext(e.getComponent()), "keyboard",
                                                        action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
          action.update(event);
          if (event.getPresentation().isEnabled()) {
            action.actionPerformed(event);
            e.consume();
            return true;
          }
        }
      }
    }
    return false;
  }
}
