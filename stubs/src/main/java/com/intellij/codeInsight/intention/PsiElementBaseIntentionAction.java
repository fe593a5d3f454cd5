// Stand-in for the IDE host platform: an intention on the element at the caret.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import org.jetbrains.annotations.NotNull;

public abstract class PsiElementBaseIntentionAction implements IntentionAction {
  @NotNull
  public abstract String getText();

  @NotNull
  public abstract String getFamilyName();

  public abstract boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element);

  public abstract void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException;

  /**
   * Asks about the element at the caret, if there is one.
   */
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    final PsiElement element = file == null ? null : file.findElementAt(editor.getCaretModel().getOffset());
    return element != null && isAvailable(project, editor, element);
  }

  public boolean startInWriteAction() {
    return true;
  }
}
