/*
 * A return statement with the list of values it hands back.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RReturnStatement extends RPsiElement {
  List<RPsiElement> getReturnValues();
}
