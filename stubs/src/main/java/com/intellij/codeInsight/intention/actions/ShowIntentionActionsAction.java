// Stand-in for the IDE host platform: the host's "Show Intention Actions" in an editor: lists the intentions available
// at the caret and runs the one chosen (in unit-test mode the test's answer chooses it).
package com.intellij.codeInsight.intention.actions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.IntentionActionBean;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import host.ApplicationImpl;

import java.util.ArrayList;
import java.util.List;

public class ShowIntentionActionsAction extends AnAction {
  public static final ExtensionPointName<IntentionActionBean> INTENTIONS = ExtensionPointName.create("com.intellij.intentionAction");

  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.PROJECT) != null && e.getData(PlatformDataKeys.EDITOR) != null &&
                                   e.getData(PlatformDataKeys.VIRTUAL_FILE) != null);
  }

  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final Editor editor = e.getData(PlatformDataKeys.EDITOR);
    final PsiFile file = PsiManager.getInstance(project).findFile(e.getData(PlatformDataKeys.VIRTUAL_FILE));
    final List<IntentionAction> available = new ArrayList<IntentionAction>();
    final List<String> texts = new ArrayList<String>();
    for (IntentionActionBean bean : INTENTIONS.getExtensions()) {
      final IntentionAction intention = (IntentionAction)ApplicationImpl.getInstance().instantiate(ApplicationImpl.loadClass(bean.className));
      if (intention.isAvailable(project, editor, file)) {
        available.add(intention);
        texts.add(intention.getText());
      }
    }
    if (available.isEmpty()) {
      // The IDE prints nothing to standard output when no intentions are available; this stub
      // does.
      System.out.println("No intentions here");
      return;
    }
    // The IDE shows the available intentions in a popup list at the caret; this stub asks through
    // a choose dialog of their texts, with the first preselected.
    final int chosen = Messages.showChooseDialog("Intentions", "Show Intention Actions", texts.toArray(new String[texts.size()]), texts.get(0), null);
    if (chosen < 0 || chosen >= available.size()) return;
    final IntentionAction intention = available.get(chosen);
    if (intention.startInWriteAction()) {
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        public void run() {
          intention.invoke(project, editor, file);
        }
      });
    }
    else {
      intention.invoke(project, editor, file);
    }
  }
}
