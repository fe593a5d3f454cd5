// Stand-in for the IDE host platform: a language's formatter (com.intellij.lang.formatter extension, per language).
package com.intellij.formatting;

import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public interface FormattingModelBuilder {
  @NotNull
  FormattingModel createModel(PsiElement element, CodeStyleSettings settings);
}
