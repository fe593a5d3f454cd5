package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * The symbols of a project's Ruby files (a project service). They are read from a file's tree each
 * time they are asked for (FileSymbolTree), so no file's symbols are kept to be dropped.
 */
public class SymbolsCache {
  public static SymbolsCache getInstance(@NotNull final Project project) {
    return ServiceManager.getService(project, SymbolsCache.class);
  }

  public void invalidateCache(@NotNull final PsiFile file) {
  }
}
