package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * An element holding statements: a file, class or module.
 */
public interface RContainer extends RPsiElement {
  List<RPsiElement> getStatements();
}
