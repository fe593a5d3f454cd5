// Stand-in for the IDE host platform: the host's Reformat Code on the file of the data context, written back to disk.
package com.intellij.codeInsight.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.io.IOException;

public class ReformatCodeAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.PROJECT) != null && e.getData(PlatformDataKeys.VIRTUAL_FILE) != null);
  }

  /**
   * Reformats only the context's single file without a dialog, unlike the IDE action, which also
   * handles selections and directories.
   */
  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) {
      return;
    }
    try {
      CodeStyleManager.getInstance(project).reformat(psiFile);
    }
    catch (IOException ex) {
      throw new IllegalStateException("Cannot write " + file.getPath(), ex);
    }
  }
}
