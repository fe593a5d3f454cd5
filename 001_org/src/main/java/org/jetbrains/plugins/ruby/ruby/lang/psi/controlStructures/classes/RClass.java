/*
 * A class definition node that is both a scope holder and a statement container; getPsiSuperClass
 * returns the superclass expression or null, and getStatements restates the RContainer method.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public interface RClass extends ScopeHolder, RContainer {
  @Nullable
  RSuperClass getPsiSuperClass();

  List<RPsiElement> getStatements();
}
