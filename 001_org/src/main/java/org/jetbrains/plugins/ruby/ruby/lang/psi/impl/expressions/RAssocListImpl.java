/*
 * PSI node for an association list; it adds only its element type to the base class.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RAssocListImpl extends RPsiElementBase implements RAssocList {
  public RAssocListImpl(@NotNull IElementType type) {
    super(type);
  }
}
