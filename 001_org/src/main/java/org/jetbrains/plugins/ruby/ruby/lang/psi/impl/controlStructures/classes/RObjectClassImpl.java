/*
 * PSI node for a class body attached to an object. It exposes that object node and reads its
 * statements through the body's compound-statement child.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RObjectClassImpl extends RPsiElementBase implements RObjectClass {
  public RObjectClassImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Null when no RClassObject child is present.
   */
  @Nullable
  public RClassObject getObject() {
    return child(RClassObject.class);
  }

  /**
   * Requires an RCompoundStatement child, because the lookup result is used directly to get the
   * statement list.
   */
  public List<RPsiElement> getStatements() {
    return child(RCompoundStatement.class).getStatements();
  }
}
