// Stand-in for the IDE host platform: the IDE frames and status bars. A project's frame has no window here; its status
// bar logs its text.
package com.intellij.openapi.wm;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import java.util.Map;
import java.util.WeakHashMap;

public class WindowManager {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.wm.WindowManager");
  private static final WindowManager ourInstance = new WindowManager();

  private final Map<Project, IdeFrame> myFrames = new WeakHashMap<Project, IdeFrame>();

  public static WindowManager getInstance() {
    return ourInstance;
  }

  public synchronized IdeFrame getIdeFrame(Project project) {
    IdeFrame frame = myFrames.get(project);
    if (frame == null) {
      final StatusBar statusBar = new StatusBar() {
        public void setInfo(String text) {
          LOG.info(text);
        }
      };
      frame = new IdeFrame() {
        public StatusBar getStatusBar() {
          return statusBar;
        }
      };
      myFrames.put(project, frame);
    }
    return frame;
  }
}
