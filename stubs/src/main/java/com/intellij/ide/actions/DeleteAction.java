// Stand-in for the IDE host platform: the host's Delete: deletes through the delete provider of the data context.
package com.intellij.ide.actions;

import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

public class DeleteAction extends AnAction {
  public void update(AnActionEvent e) {
    final DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
    e.getPresentation().setEnabled(provider != null && provider.canDeleteElement(e.getDataContext()));
  }

  public void actionPerformed(AnActionEvent e) {
    e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER).deleteElement(e.getDataContext());
  }
}
