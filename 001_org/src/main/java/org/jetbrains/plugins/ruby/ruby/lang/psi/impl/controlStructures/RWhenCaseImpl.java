/*
 * PSI node for one `when` branch of a case statement; it keeps no fields, and both getters ask the
 * base class for a child of a given type each time they are called.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RWhenCaseImpl extends RPsiElementBase implements RWhenCase {
  public RWhenCaseImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * The match values of the branch as one list node; null when no RListOfExpressions child is
   * found.
   */
  @Nullable
  public RListOfExpressions getCaseExpression() {
    return child(RListOfExpressions.class);
  }

  public RCompoundStatement getCaseBody() {
    return child(RCompoundStatement.class);
  }
}
