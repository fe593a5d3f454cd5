// Stand-in for the IDE host platform: a list of actions and separators (a separator is null).
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new ArrayList<AnAction>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    myActions.addAll(Arrays.asList(actions));
  }

  public void add(AnAction action) {
    myActions.add(action);
  }

  public void addSeparator() {
    // Adds null, where the platform adds a Separator action.
    myActions.add(null);
  }

  public AnAction[] getChildren(@Nullable AnActionEvent e) {
    return myActions.toArray(new AnAction[myActions.size()]);
  }

  public AnAction[] getChildActionsOrStubs() {
    return getChildren(null);
  }


  /**
   * Ignores popup, which the platform's group stores.
   */
  public DefaultActionGroup(String shortName, boolean popup) {
    getTemplatePresentation().setText(shortName);
  }

  public void addAll(AnAction... actions) {
    myActions.addAll(Arrays.asList(actions));
  }
}
