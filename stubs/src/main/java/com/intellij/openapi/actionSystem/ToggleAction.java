// Stand-in for the IDE host platform: an action with an on/off state.
package com.intellij.openapi.actionSystem;

public abstract class ToggleAction extends AnAction {
  protected ToggleAction() {
  }

  protected ToggleAction(String text) {
    super(text);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  public final void actionPerformed(AnActionEvent e) {
    setSelected(e, !isSelected(e));
  }
}
