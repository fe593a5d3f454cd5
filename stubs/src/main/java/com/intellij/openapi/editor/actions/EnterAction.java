// Stand-in for the IDE host platform: Enter in the editor of the data context: a line end at the caret and the indent
// that the language's formatter gives a new line there, written back to the file.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class EnterAction extends AnAction {
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.PROJECT) != null && e.getData(PlatformDataKeys.VIRTUAL_FILE) != null &&
                                   e.getData(PlatformDataKeys.EDITOR) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    final Editor editor = e.getData(PlatformDataKeys.EDITOR);
    final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile == null) {
      return;
    }
    final int offset = editor.getCaretModel().getOffset();
    final String text = editor.getDocument().getText();
    final String indent = CodeStyleManager.getInstance(project).getLineIndent(psiFile, offset);
    // the new line's indent takes the place of the blanks after the caret
    int rest = offset;
    while (rest < text.length() && (text.charAt(rest) == ' ' || text.charAt(rest) == '\t')) {
      rest++;
    }
    try {
      Files.write(new File(file.getPath()).toPath(), (text.substring(0, offset) + "\n" + indent + text.substring(rest)).getBytes("UTF-8"));
    }
    catch (IOException ex) {
      throw new IllegalStateException("Cannot write " + file.getPath(), ex);
    }
    file.refresh(false, false);
  }
}
