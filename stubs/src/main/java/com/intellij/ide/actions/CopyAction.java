// Stand-in for the IDE host platform: the host's Copy: copies through the copy provider of the data context.
package com.intellij.ide.actions;

import com.intellij.ide.CopyProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;

public class CopyAction extends AnAction {
  public void update(AnActionEvent e) {
    final CopyProvider provider = e.getData(PlatformDataKeys.COPY_PROVIDER);
    e.getPresentation().setEnabled(provider != null && provider.isCopyEnabled(e.getDataContext()));
  }

  public void actionPerformed(AnActionEvent e) {
    e.getData(PlatformDataKeys.COPY_PROVIDER).performCopy(e.getDataContext());
  }
}
