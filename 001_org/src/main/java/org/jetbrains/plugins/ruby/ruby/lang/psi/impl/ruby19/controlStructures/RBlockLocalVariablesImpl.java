/*
 * Tree node for the block-local variables after the semicolon in a block's parameter bars. It only
 * passes its node type up.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.ruby19.controlStructures;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;

public class RBlockLocalVariablesImpl extends RPsiElementBase implements RBlockLocalVariables {
  public RBlockLocalVariablesImpl(@NotNull IElementType type) {
    super(type);
  }
}
