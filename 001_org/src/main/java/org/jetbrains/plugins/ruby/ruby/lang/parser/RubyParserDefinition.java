/*
 * Makes the Ruby PSI file for a view provider and, before returning it, builds its whole syntax
 * tree at once from the provider's current text with RubyTreeBuilder.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;

public class RubyParserDefinition implements ParserDefinition {
  @NotNull
  public PsiFile createFile(@NotNull final FileViewProvider viewProvider) {
    final RFileImpl file = new RFileImpl(viewProvider);
    new RubyTreeBuilder(viewProvider.getContents()).build(file);
    return file;
  }
}
