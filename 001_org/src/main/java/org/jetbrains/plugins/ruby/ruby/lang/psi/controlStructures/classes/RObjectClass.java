/*
 * Node for the "class << obj" form: a scope holder and statement container whose getObject returns
 * the RClassObject it opens, or null, next to its statements.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public interface RObjectClass extends ScopeHolder, RContainer {
  @Nullable
  RClassObject getObject();

  List<RPsiElement> getStatements();
}
