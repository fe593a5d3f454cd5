// Stand-in for the IDE host platform: the host's Open File on the file of the data context: its editor opens in a frame.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.fileEditor.FileEditorManager;

public class OpenFileAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.PROJECT) != null && e.getData(PlatformDataKeys.VIRTUAL_FILE) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    FileEditorManager.getInstance(e.getData(PlatformDataKeys.PROJECT)).openFile(e.getData(PlatformDataKeys.VIRTUAL_FILE), true);
  }
}
