package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiFile;

import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A Ruby file: its statements are those of its one compound statement.
 */
public interface RFile extends PsiFile, RContainer, ScopeHolder {
}
