package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * A structure view of its own for some Ruby files (registered on the fileStructureViewProvider
 * extension point); null leaves the file to the next provider, and at last to the plain Ruby view.
 */
public interface RubyFileStructureViewProvider {
  ExtensionPointName<RubyFileStructureViewProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.fileStructureViewProvider");

  @Nullable
  StructureViewBuilder createStructureViewBuilder(@NotNull RFile file);
}
