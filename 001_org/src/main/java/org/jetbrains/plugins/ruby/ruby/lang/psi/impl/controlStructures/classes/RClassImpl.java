/*
 * PSI node for a class definition. It exposes the optional superclass node and the statements of
 * its body, which it reads through the body's compound statement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RClassImpl extends RPsiElementBase implements RClass {
  public RClassImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Null for a class declared without a superclass part.
   */
  @Nullable
  public RSuperClass getPsiSuperClass() {
    return child(RSuperClass.class);
  }

  /**
   * Calls straight through to the RCompoundStatement child, so the class node must contain one
   * when this is called.
   */
  public List<RPsiElement> getStatements() {
    return child(RCompoundStatement.class).getStatements();
  }
}
