/*
 * Supplies the structure view only for Ruby files and returns null for any other file. Extension
 * providers are asked in the order getExtensions returns them, and the first non-null builder
 * wins. When none offers one, the fallback is a tree builder over RubyStructureViewModel.
 */
package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.psi.PsiFile;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * The structure view of Ruby files: the first provider's that offers one, else the plain Ruby view.
 */
public class RubyStructureViewFactory implements PsiStructureViewFactory {
  public StructureViewBuilder getStructureViewBuilder(final PsiFile psiFile) {
    if (!(psiFile instanceof RFile)) {
      return null;
    }
    for (RubyFileStructureViewProvider provider : RubyFileStructureViewProvider.EP_NAME.getExtensions()) {
      final StructureViewBuilder builder = provider.createStructureViewBuilder((RFile)psiFile);
      if (builder != null) {
        return builder;
      }
    }
    // The builder makes its model from the same file each time it is asked for one, so no model is
    // kept here.
    return new TreeBasedStructureViewBuilder() {
      public StructureViewModel createStructureViewModel() {
        return new RubyStructureViewModel((RFile)psiFile);
      }
    };
  }
}
