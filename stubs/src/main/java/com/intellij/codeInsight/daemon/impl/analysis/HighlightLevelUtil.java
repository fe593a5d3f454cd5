// Stand-in for the IDE host platform: sets how far a file is highlighted; this host highlights no editor, so it does
// nothing.
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.psi.PsiElement;

public class HighlightLevelUtil {
  private HighlightLevelUtil() {
  }

  public static void forceRootHighlighting(PsiElement root, FileHighlighingSetting level) {
  }
}
