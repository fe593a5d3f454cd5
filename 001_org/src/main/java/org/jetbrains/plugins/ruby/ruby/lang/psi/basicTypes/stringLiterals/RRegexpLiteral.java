package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import com.intellij.psi.PsiElement;
import java.util.List;

public interface RRegexpLiteral extends RStringLiteral {
  /**
   * The pieces of the content: its text and its #{...} substitutions, in order.
   */
  List<PsiElement> getPsiContent();
}
