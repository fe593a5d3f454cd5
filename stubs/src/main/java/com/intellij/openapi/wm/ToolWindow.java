// Stand-in for the IDE host platform: a tool window: its tabs, shown in a plain frame when activated.
package com.intellij.openapi.wm;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.content.ContentManager;
import java.awt.GraphicsEnvironment;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.WindowConstants;
import org.jetbrains.annotations.Nullable;

public class ToolWindow {
  private final String myId;
  private final ContentManager myContentManager = new ContentManager();
  private boolean myAvailable = true;
  private Icon myIcon;
  private JFrame myFrame;

  public ToolWindow(String id) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public ContentManager getContentManager() {
    return myContentManager;
  }

  public boolean isAvailable() {
    return myAvailable;
  }

  public void setAvailable(boolean available, @Nullable Runnable runnable) {
    myAvailable = available;
    if (!available && myFrame != null) {
      myFrame.dispose();
      myFrame = null;
    }
    if (runnable != null) runnable.run();
  }

  public boolean isActive() {
    return myFrame != null && myFrame.isActive();
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void activate(@Nullable Runnable runnable) {
    if (!myAvailable) {
      Logger.getInstance("#com.intellij.openapi.wm.ToolWindow").info("Tool window " + myId + " is not available");
    }
    else if (myFrame == null && !GraphicsEnvironment.isHeadless() && !ApplicationManager.getApplication().isUnitTestMode()) {
      // Unlike the IDE, which docks tool windows in its main frame, this stub opens a separate 700
      // by 400 frame once, and none when headless or in unit test mode.
      myFrame = new JFrame(myId);
      myFrame.getContentPane().add(myContentManager.getComponent());
      myFrame.setSize(700, 400);
      myFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      myFrame.setVisible(true);
    }
    if (runnable != null) runnable.run();
  }
}
