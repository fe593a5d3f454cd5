/*
 * Concrete condition node with no getters of its own; the if, unless and until statement nodes
 * find it by kind through child(RCondition.class).
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RConditionImpl extends RPsiElementBase implements RCondition {
  public RConditionImpl(@NotNull IElementType type) {
    super(type);
  }
}
