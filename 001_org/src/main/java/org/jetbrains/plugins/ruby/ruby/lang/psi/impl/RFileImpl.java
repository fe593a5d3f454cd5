/*
 * Root PSI node of a Ruby file. It takes its name and virtual file from the FileViewProvider
 * passed at construction, reads its top-level statements from its first RCompoundStatement child,
 * and sends every visitor to visitFile.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public class RFileImpl extends RPsiElementBase implements RFile {
  /**
   * Set once; the name, virtual file and view provider all come from it.
   */
  private final FileViewProvider myViewProvider;

  public RFileImpl(@NotNull FileViewProvider viewProvider) {
    super(RubyElementTypes.FILE);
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

  /**
   * Expects an RCompoundStatement child; the list is the one that child returns.
   */
  public List<RPsiElement> getStatements() {
    return child(RCompoundStatement.class).getStatements();
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }
}
