// Stand-in for the IDE host platform: the actions that every plugin.xml registers, by id (an application service).
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.components.ServiceManager;
import host.ApplicationImpl;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ActionManager {
  private final Map<String, AnAction> myActions = new HashMap<String, AnAction>();

  public static ActionManager getInstance() {
    return ServiceManager.getService(ActionManager.class);
  }

  @Nullable
  public AnAction getAction(String id) {
    // Made on first request by the host application, then cached; the platform registers actions
    // when plugins load.
    AnAction action = myActions.get(id);
    if (action == null) {
      action = ApplicationImpl.getInstance().createAction(id);
      if (action != null) {
        myActions.put(id, action);
      }
    }
    return action;
  }


  public ActionToolbar createActionToolbar(String place, ActionGroup group, boolean horizontal) {
    return new ActionToolbar(place, group, horizontal);
  }

  public ActionPopupMenu createActionPopupMenu(String place, ActionGroup group) {
    return new ActionPopupMenu(place, group, null);
  }
}
