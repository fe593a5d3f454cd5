/*
 * PSI node for a module definition. It implements ScopeHolder and RContainer instead of a
 * module-specific interface, and reads its statements through the body's compound-statement child.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.classes;

import com.intellij.psi.tree.IElementType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

/**
 * A module definition.
 */
public class RModuleImpl extends RPsiElementBase implements ScopeHolder, RContainer {
  public RModuleImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Requires an RCompoundStatement child, because the lookup result is used directly to get the
   * statement list.
   */
  public List<RPsiElement> getStatements() {
    return child(RCompoundStatement.class).getStatements();
  }
}
