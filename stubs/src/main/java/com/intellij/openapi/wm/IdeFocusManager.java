// Stand-in for the IDE host platform: moves the focus.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import java.awt.Component;

public class IdeFocusManager {
  private static final IdeFocusManager ourInstance = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) {
    return ourInstance;
  }

  public ActionCallback requestFocus(Component component, boolean forced) {
    // The forced flag is ignored, and the callback is already done whether or not the focus moved.
    component.requestFocusInWindow();
    return new ActionCallback.Done();
  }
}
