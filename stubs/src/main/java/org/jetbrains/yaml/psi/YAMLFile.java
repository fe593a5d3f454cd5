// Stand-in for the IDE host platform: a YAML file's tree; its children are the entries of its top mappings.
package org.jetbrains.yaml.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLFileType;

public class YAMLFile extends TreeElement implements PsiFile {
  private final FileViewProvider myViewProvider;

  public YAMLFile(@NotNull FileViewProvider viewProvider) {
    super(new IElementType("YAML_FILE", YAMLFileType.LANGUAGE));
    myViewProvider = viewProvider;
  }

  @NotNull
  public String getName() {
    return myViewProvider.getName();
  }

  public VirtualFile getVirtualFile() {
    return myViewProvider.getVirtualFile();
  }

  @NotNull
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }
}
