// Stand-in for the IDE host platform: a YAML file's tree; its children are the entries of its top mappings.
package org.jetbrains.yaml.psi;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLFileType;

public class YAMLFile extends PsiFileImpl {
  private static final IElementType YAML_FILE = new IElementType("YAML_FILE", YAMLFileType.LANGUAGE);

  public YAMLFile(@NotNull FileViewProvider viewProvider) {
    super(YAML_FILE, viewProvider);
  }
}
