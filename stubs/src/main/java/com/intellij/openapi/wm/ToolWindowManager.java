// Stand-in for the IDE host platform: the project's tool windows; each is a plain frame, and a balloon is a plain non-modal message.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import java.awt.GraphicsEnvironment;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkListener;
import org.jetbrains.annotations.Nullable;

public class ToolWindowManager {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.wm.ToolWindowManager");
  private static final Map<Project, ToolWindowManager> ourManagers = new WeakHashMap<Project, ToolWindowManager>();

  private final Map<String, ToolWindow> myToolWindows = new LinkedHashMap<String, ToolWindow>();

  public static synchronized ToolWindowManager getInstance(Project project) {
    ToolWindowManager manager = ourManagers.get(project);
    if (manager == null) {
      manager = new ToolWindowManager();
      ourManagers.put(project, manager);
    }
    return manager;
  }

  @Nullable
  public ToolWindow getToolWindow(String id) {
    return myToolWindows.get(id);
  }

  public ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor, Disposable parentDisposable,
                                       boolean dumbAware) {
    // The anchor, canCloseContent, parentDisposable and dumbAware arguments are ignored, so
    // disposal never unregisters the window, and a repeated id silently replaces the old window,
    // where the IDE throws.
    ToolWindow window = new ToolWindow(id);
    myToolWindows.put(id, window);
    return window;
  }

  /**
   * Empty here, where the IDE moves the focus to the editor.
   */
  public void activateEditorComponent() {
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody) {
    notifyByBalloon(toolWindowId, type, htmlBody, null, null);
  }

  public void notifyByBalloon(String toolWindowId, MessageType type, String htmlBody, @Nullable Icon icon,
                              @Nullable HyperlinkListener listener) {
    LOG.info(toolWindowId + ": " + htmlBody);
    if (GraphicsEnvironment.isHeadless() || ApplicationManager.getApplication().isUnitTestMode()) {
      return;
    }
    JEditorPane pane = new JEditorPane("text/html", "<html>" + htmlBody + "</html>");
    pane.setEditable(false);
    if (listener != null) pane.addHyperlinkListener(listener);
    JOptionPane optionPane = new JOptionPane(pane, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, icon != null ? icon : type.getDefaultIcon());
    JDialog dialog = optionPane.createDialog(toolWindowId);
    dialog.setModal(false);
    dialog.setVisible(true);
  }
}
