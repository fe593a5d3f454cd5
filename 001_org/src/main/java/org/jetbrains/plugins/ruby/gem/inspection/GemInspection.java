package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

/**
 * Checks that the gems a Ruby file requires are attached to its module.
 */
public class GemInspection extends LocalInspectionTool {
  @NotNull
  public String getDisplayName() {
    return RBundle.message("gems.inspection.name");
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new GemReferenceVisitor(holder);
  }
}
