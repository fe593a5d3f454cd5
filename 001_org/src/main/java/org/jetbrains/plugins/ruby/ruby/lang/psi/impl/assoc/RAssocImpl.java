package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RAssocImpl extends RPsiElementBase implements RAssoc {
  public RAssocImpl(@NotNull IElementType type) {
    super(type);
  }
}
