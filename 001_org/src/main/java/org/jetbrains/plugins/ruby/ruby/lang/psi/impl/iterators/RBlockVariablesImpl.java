/*
 * PSI node listing a block's parameters.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import java.util.List;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;

public class RBlockVariablesImpl extends RPsiElementBase implements RBlockVariables {
  public RBlockVariablesImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Collects every RIdentifier child in order, one per parameter.
   */
  public List<RIdentifier> getVariables() {
    return children(RIdentifier.class);
  }
}
