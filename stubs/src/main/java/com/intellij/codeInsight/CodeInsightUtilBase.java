// Stand-in for the IDE host platform: an edit's element once its file is written; this host writes at once.
package com.intellij.codeInsight;

import com.intellij.psi.PsiElement;

public class CodeInsightUtilBase {
  public static <T extends PsiElement> T forcePsiPostprocessAndRestoreElement(T element) {
    return element;
  }
}
