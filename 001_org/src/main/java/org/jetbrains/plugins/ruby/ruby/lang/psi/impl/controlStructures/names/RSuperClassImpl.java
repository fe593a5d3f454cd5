/*
 * PSI node for the superclass part of a class definition, with no accessors of its own; RClassImpl
 * finds it by type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.names;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RSuperClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RSuperClassImpl extends RPsiElementBase implements RSuperClass {
  public RSuperClassImpl(@NotNull IElementType type) {
    super(type);
  }
}
