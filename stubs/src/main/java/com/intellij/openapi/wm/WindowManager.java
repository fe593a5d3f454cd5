// Stand-in for the IDE host platform: the IDE frames and status bars.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public class WindowManager {
  private static final WindowManager ourInstance = new WindowManager();

  public static WindowManager getInstance() {
    return ourInstance;
  }

  public IdeFrame getIdeFrame(Project project) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
