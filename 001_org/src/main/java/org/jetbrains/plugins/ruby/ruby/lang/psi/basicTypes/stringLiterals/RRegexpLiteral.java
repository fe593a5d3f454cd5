package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

public interface RRegexpLiteral extends RStringLiteral {
}
