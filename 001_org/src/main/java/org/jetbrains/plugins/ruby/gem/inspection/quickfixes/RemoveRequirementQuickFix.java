/*
 * Quick fix that deletes the PSI element the problem was reported on. The deletion runs inside a
 * write command named after the fix, so it appears as one undoable step, and the family name is
 * the same message as the display name.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Deletes a requirement that no gem can satisfy.
 */
public class RemoveRequirementQuickFix implements LocalQuickFix {
  @NotNull
  public String getName() {
    return RBundle.message("gems.inspection.fix.remove");
  }

  @NotNull
  public String getFamilyName() {
    return getName();
  }

  public void applyFix(@NotNull Project project, @NotNull final ProblemDescriptor descriptor) {
    new WriteCommandAction.Simple(project, getName()) {
      protected void run() throws Throwable {
        // PSI may only be changed under a write action; WriteCommandAction supplies both the write
        // lock and the undoable command.
        descriptor.getPsiElement().delete();
      }
    }.execute();
  }
}
