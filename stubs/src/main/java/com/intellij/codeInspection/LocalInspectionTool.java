// Stand-in for the IDE host platform: an inspection of a file's tree, registered for a language on
// com.intellij.localInspection; its visitor reports problems to the holder.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public abstract class LocalInspectionTool {
  @NotNull
  public abstract String getDisplayName();

  @NotNull
  public abstract PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly);
}
