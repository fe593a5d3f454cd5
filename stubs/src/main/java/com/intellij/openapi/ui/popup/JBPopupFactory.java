// Stand-in for the IDE host platform: makes popups; each is a Swing popup menu holding the list or the component (a list
// to show at a place that is on no screen is a choice in a dialog instead).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JBPopupFactory {
  public enum ActionSelectionAid {
    NUMBERING, SPEEDSEARCH, MNEMONICS
  }

  private static final JBPopupFactory ourInstance = new JBPopupFactory();

  public static JBPopupFactory getInstance() {
    return ourInstance;
  }

  public ListPopup createListPopup(final ListPopupStep step) {
    final JPopupMenu menu = new JPopupMenu(step.getTitle());
    final MenuPopup popup = new MenuPopup(menu, step, Collections.<JBPopupListener>emptyList());
    for (final Object value : step.getValues()) {
      ListSeparator separator = step.getSeparatorAbove(value);
      if (separator != null) {
        // The separator's text is dropped here; the platform list popup prints it above the item.
        menu.addSeparator();
      }
      JMenuItem item = new JMenuItem(step.getTextFor(value), step.getIconFor(value));
      item.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          PopupStep next = step.onChosen(value, true);
          if (next instanceof ListPopupStep) {
            createListPopup((ListPopupStep)next).show(popup.myLocation);
          }
        }
      });
      menu.add(item);
    }
    return popup;
  }

  /**
   * Each item shows the action's presentation after its update(): text, icon, and enabled state (disabled ones are left
   * out unless showDisabledActions); hidden ones are left out.
   */
  public ListPopup createActionGroupPopup(String title, final ActionGroup group, final DataContext dataContext, ActionSelectionAid aid,
                                          boolean showDisabledActions) {
    // The aid argument is ignored in this stub, and a child group becomes one plain item; the
    // platform popup numbers or marks items by the aid and opens groups as submenus.
    final Map<AnAction, Presentation> presentations = new LinkedHashMap<AnAction, Presentation>();
    for (AnAction action : group.getChildren(null)) {
      if (action == null) continue;
      AnActionEvent event = new AnActionEvent(null, dataContext, "", action.getTemplatePresentation().clone(), ActionManager.getInstance(), 0);
      action.update(event);
      if (event.getPresentation().isVisible() && (showDisabledActions || event.getPresentation().isEnabled())) {
        presentations.put(action, event.getPresentation());
      }
    }
    final MenuPopup popup = (MenuPopup)createListPopup(new BaseListPopupStep<AnAction>(title, new ArrayList<AnAction>(presentations.keySet())) {
      @NotNull
      public String getTextFor(AnAction action) {
        return presentations.get(action).getText();
      }

      public Icon getIconFor(AnAction action) {
        return presentations.get(action).getIcon();
      }

      public PopupStep onChosen(AnAction action, boolean finalChoice) {
        AnActionEvent event = new AnActionEvent(null, dataContext, "", presentations.get(action), ActionManager.getInstance(), 0);
        action.update(event);
        if (event.getPresentation().isEnabled()) {
          action.actionPerformed(event);
        }
        return FINAL_CHOICE;
      }
    });
    final Iterator<Presentation> presentation = presentations.values().iterator();
    for (Component item : popup.myMenu.getComponents()) {
      if (item instanceof JMenuItem) item.setEnabled(presentation.next().isEnabled());
    }
    return popup;
  }

  public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, @Nullable JComponent preferableFocusComponent) {
    // The focus component is ignored here; the platform builder gives it focus when the popup
    // opens.
    return new ComponentPopupBuilder(content);
  }

  public BalloonBuilder createHtmlTextBalloonBuilder(String htmlContent, MessageType messageType, @Nullable HyperlinkListener listener) {
    // The message type is ignored in this stub; the platform balloon takes its colours and icon
    // from it.
    JEditorPane pane = new JEditorPane("text/html", "<html>" + htmlContent + "</html>");
    pane.setEditable(false);
    if (listener != null) pane.addHyperlinkListener(listener);
    return new BalloonBuilder(pane);
  }

  static class MenuPopup implements ListPopup {
    private final JPopupMenu myMenu;
    private final ListPopupStep myStep;
    private RelativePoint myLocation;

    MenuPopup(JComponent content, @Nullable ListPopupStep step, final List<JBPopupListener> listeners) {
      myStep = step;
      if (content instanceof JPopupMenu) {
        myMenu = (JPopupMenu)content;
      }
      else {
        myMenu = new JPopupMenu();
        myMenu.add(content);
      }
      myMenu.addPopupMenuListener(new PopupMenuListener() {
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          for (JBPopupListener listener : listeners) {
            listener.onClosed(new LightweightWindowEvent(MenuPopup.this));
          }
        }

        public void popupMenuCanceled(PopupMenuEvent e) {
          if (myStep != null) myStep.canceled();
        }
      });
    }

    public ListPopupStep getListStep() {
      return myStep;
    }

    /**
     * A list whose place shows on no screen (an editor of the launcher) is a choice in a dialog.
     */
    @SuppressWarnings("unchecked")
    public void show(RelativePoint point) {
      myLocation = point;
      if (myStep != null && !point.getComponent().isShowing()) {
        final List<Object> values = myStep.getValues();
        final String[] texts = new String[values.size()];
        for (int i = 0; i < texts.length; i++) {
          texts[i] = myStep.getTextFor(values.get(i));
        }
        final int chosen = texts.length == 0 ? -1 : Messages.showChooseDialog(myStep.getTitle(), myStep.getTitle(), texts, texts[0], null);
        if (chosen >= 0 && chosen < texts.length) {
          final PopupStep next = myStep.onChosen(values.get(chosen), true);
          if (next instanceof ListPopupStep) {
            getInstance().createListPopup((ListPopupStep)next).show(point);
          }
        }
        else {
          myStep.canceled();
        }
        return;
      }
      myMenu.show(point.getComponent(), point.getPoint().x, point.getPoint().y);
    }

    public void showUnderneathOf(Component component) {
      show(new RelativePoint(component, new Point(0, component.getHeight())));
    }

    public void showInBestPositionFor(DataContext dataContext) {
      // The data context is ignored: the popup goes at the focus owner's corner, or nowhere if
      // there is none. The platform places it from the data context.
      Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
      if (component != null) {
        show(new RelativePoint(component, new Point(0, 0)));
      }
    }

    public void showInBestPositionFor(Editor editor) {
      // The platform shows it at the caret; this stub shows it under the editor's whole content
      // component.
      showUnderneathOf(editor.getContentComponent());
    }

    public void cancel() {
      myMenu.setVisible(false);
    }

    public boolean isVisible() {
      return myMenu.isVisible();
    }

    public void dispose() {
      cancel();
    }
  }
}
