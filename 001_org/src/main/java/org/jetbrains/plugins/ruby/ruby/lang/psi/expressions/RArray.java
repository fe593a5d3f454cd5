/*
 * An array expression whose getElements lists its element nodes.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RArray extends RPsiElement {
  List<RPsiElement> getElements();
}
