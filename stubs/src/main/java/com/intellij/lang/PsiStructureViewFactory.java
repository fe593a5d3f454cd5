// Stand-in for the IDE host platform: what a language registers on com.intellij.lang.psiStructureViewFactory: the
// structure view builder of its files.
package com.intellij.lang;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;

public interface PsiStructureViewFactory {
  ExtensionPointName<LanguageExtensionPoint> EP_NAME = ExtensionPointName.create("com.intellij.lang.psiStructureViewFactory");

  StructureViewBuilder getStructureViewBuilder(PsiFile psiFile);
}
