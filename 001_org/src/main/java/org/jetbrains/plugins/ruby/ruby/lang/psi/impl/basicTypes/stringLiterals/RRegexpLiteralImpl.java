package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;

public class RRegexpLiteralImpl extends RStringLiteralImpl implements RRegexpLiteral {
  public RRegexpLiteralImpl(@NotNull IElementType type) {
    super(type);
  }
}
