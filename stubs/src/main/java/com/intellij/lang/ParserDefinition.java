// Stand-in for the IDE host platform: what a language registers on com.intellij.lang.parserDefinition: it builds the
// syntax tree of a file's text.
package com.intellij.lang;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface ParserDefinition {
  @NotNull
  PsiFile createFile(@NotNull FileViewProvider viewProvider);
}
